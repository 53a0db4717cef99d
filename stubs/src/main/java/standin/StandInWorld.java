// Stand-in server (see README): the one world, its blocks by x, y, z and the entities in it.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class StandInWorld implements World {
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    /** The block there, AIR where nothing was set. */
    @Override
    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), key -> new StandInBlock(x, y, z));
    }

    @Override
    public Entity spawnEntity(Location loc, EntityType type) {
        StandInEntity entity = new StandInEntity(this, loc, type);
        entities.add(entity);
        return entity;
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        // The item lies at the exact location given, while Bukkit shifts a natural drop by a small
        // random offset.
        Drop drop = new Drop(UUID.randomUUID(), this, location, item);
        entities.add(drop);
        return drop;
    }

    public List<Entity> getEntities() {
        // This is the live list, not a copy as Bukkit returns.
        return entities;
    }

    /** An item lying in the world. */
    private record Drop(UUID getUniqueId, World getWorld, Location getLocation, ItemStack getItemStack)
            implements Item {
        @Override
        public EntityType getType() {
            return EntityType.ITEM;
        }
    }

    /** A crop's growth stage. */
    private static final class Crop implements Ageable {
        private final int maximumAge;
        private int age;

        Crop(int age, int maximumAge) {
            this.age = age;
            this.maximumAge = maximumAge;
        }

        @Override
        public int getAge() {
            return age;
        }

        @Override
        public void setAge(int age) {
            // There is no range check, while Bukkit throws for an age outside 0 to the maximum.
            this.age = age;
        }

        @Override
        public int getMaximumAge() {
            return maximumAge;
        }
    }

    private final class StandInBlock implements Block {
        private final int x, y, z;
        private Material type = Material.AIR;
        private BlockData data;

        StandInBlock(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public Material getType() {
            return type;
        }

        /** Sets the type; a crop starts at age 0. */
        @Override
        public void setType(Material type) {
            this.type = type;
            data = switch (type) {
                case WHEAT, CARROTS, POTATOES -> new Crop(0, 7);
                case BEETROOTS -> new Crop(0, 3);
                default -> null;
            };
        }

        @Override
        public BlockState getState() {
            return new BlockState() {
                private BlockData state = data instanceof Crop crop ? new Crop(crop.age, crop.maximumAge) : data;

                @Override
                public BlockData getBlockData() {
                    return state;
                }

                @Override
                public void setBlockData(BlockData blockData) {
                    state = blockData;
                }

                @Override
                public boolean update() {
                    data = state;
                    return true;
                }
            };
        }

        @Override
        public World getWorld() {
            return StandInWorld.this;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public int getZ() {
            return z;
        }

        @Override
        public boolean breakNaturally() {
            if (type == Material.AIR) return false;
            // This drops the block type itself, whatever a crop's age, while Bukkit drops the
            // block's loot.
            dropItemNaturally(getLocation(), new ItemStack(type));
            setType(Material.AIR);
            return true;
        }

        @Override
        public boolean breakNaturally(ItemStack tool) {
            // The tool is ignored.
            return breakNaturally();
        }

        @Override
        public Block getRelative(BlockFace face) {
            return getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ());
        }

        @Override
        public Location getLocation() {
            // This location is not built from x, y and z, while in Bukkit it is the block's
            // position.
            return new Location();
        }
    }
}
