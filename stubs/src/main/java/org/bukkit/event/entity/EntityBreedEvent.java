// Stand-in for the Bukkit API.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;

public class EntityBreedEvent extends Event {
    private final LivingEntity entity;
    private final LivingEntity breeder;

    /** entity: the child born; breeder: who fed the parents. */
    public EntityBreedEvent(LivingEntity entity, LivingEntity breeder) {
        this.entity = entity;
        this.breeder = breeder;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public LivingEntity getBreeder() {
        return breeder;
    }
}
