// Stand-in for the Bukkit API.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private Meta meta;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** A copy: a change shows on the item only after setItemMeta. */
    public ItemMeta getItemMeta() {
        // This gives a blank meta for any type, AIR included, where Bukkit gives null for air.
        return meta == null ? new Meta() : meta.copy();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        // A null meta throws here, while Bukkit takes null to clear the meta.
        meta = ((Meta) itemMeta).copy();
        return true;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type);
        copy.meta = meta == null ? null : meta.copy();
        return copy;
    }

    /** The name and custom model data that an item carries. */
    private static final class Meta implements ItemMeta {
        private String displayName;
        private Integer customModelData;

        Meta copy() {
            Meta copy = new Meta();
            copy.displayName = displayName;
            copy.customModelData = customModelData;
            return copy;
        }

        @Override
        public boolean hasDisplayName() {
            return displayName != null;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void setDisplayName(String name) {
            displayName = name;
        }

        @Override
        public boolean hasCustomModelData() {
            return customModelData != null;
        }

        @Override
        public int getCustomModelData() {
            return customModelData;
        }

        @Override
        public void setCustomModelData(Integer data) {
            customModelData = data;
        }
    }
}
