// Stand-in for the Bukkit API.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public interface Block {
    Material getType();

    void setType(Material type);

    BlockState getState();

    World getWorld();

    int getX();

    int getY();

    int getZ();

    /** Breaks the block and drops its item; false where there was nothing to break. */
    boolean breakNaturally();

    boolean breakNaturally(ItemStack tool);

    default boolean isLiquid() {
        return getType() == Material.WATER;
    }

    Block getRelative(BlockFace face);

    Location getLocation();
}
