// Stand-in for the Bukkit API.
package org.bukkit;

public enum Material {
    CLOCK, DIAMOND, AIR, STONE, COBBLESTONE, ANDESITE, DIORITE, GRANITE, WHEAT, CARROTS, POTATOES, BEETROOTS,
    GOLDEN_APPLE, OAK_SAPLING, IRON_PICKAXE, IRON_AXE, OAK_LOG, OAK_LEAVES, OAK_PLANKS, DIRT, BEDROCK, WATER;

    /** Bedrock alone is unbreakable here. */
    public float getHardness() {
        // Unlike Bukkit, which gives each material its own hardness, all but bedrock give 1 here.
        return this == BEDROCK ? -1 : 1;
    }
}
