// Stand-in of the Minecraft server's Bukkit API, for running this plugin here; not a real server.
package org.bukkit;

/**
 * Item materials with their max stack sizes.
 */
public enum Material {
    DIAMOND(64), STONE(64), ENDER_PEARL(16), DIAMOND_SWORD(1);

    private final int maxStackSize;

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }
}
