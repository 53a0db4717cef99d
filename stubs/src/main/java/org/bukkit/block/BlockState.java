// Stand-in for the Bukkit API.
package org.bukkit.block;

import org.bukkit.block.data.BlockData;

/** A snapshot of a block: a change shows in the world only after update(). */
public interface BlockState {
    BlockData getBlockData();

    void setBlockData(BlockData data);

    boolean update();
}
