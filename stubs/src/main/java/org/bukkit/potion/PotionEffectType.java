// Stand-in for the Bukkit API.
package org.bukkit.potion;

public class PotionEffectType {
    /**
     * No names or keys, unlike Bukkit's.
     */
    public static final PotionEffectType STRENGTH = new PotionEffectType(), SPEED = new PotionEffectType(),
            REGENERATION = new PotionEffectType(), HASTE = new PotionEffectType(), LUCK = new PotionEffectType(),
            NIGHT_VISION = new PotionEffectType(), ABSORPTION = new PotionEffectType();

    private PotionEffectType() {
    }
}
