// Stand-in server (see README): a mob, or the base of a player.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class StandInEntity implements LivingEntity {
    private final UUID id = UUID.randomUUID();
    private final World world;
    private final Location location;
    private final EntityType type;
    private final Map<PotionEffectType, PotionEffect> effects = new HashMap<>();
    private double health = 20;
    private Player killer;

    public StandInEntity(World world, Location location, EntityType type) {
        this.world = world;
        this.location = location;
        this.type = type;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        // Replaces any effect of the same type and always returns true.
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        // No range check; Bukkit throws outside zero to the maximum.
        this.health = health;
    }

    @Override
    public double getMaxHealth() {
        // Fixed at 20; Bukkit reads the max-health attribute.
        return 20;
    }
}
