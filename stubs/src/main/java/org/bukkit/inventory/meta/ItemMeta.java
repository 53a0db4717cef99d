// Stand-in for the Bukkit API.
package org.bukkit.inventory.meta;

public interface ItemMeta {
    boolean hasDisplayName();

    String getDisplayName();

    void setDisplayName(String name);

    boolean hasCustomModelData();

    int getCustomModelData();

    void setCustomModelData(Integer data);
}
