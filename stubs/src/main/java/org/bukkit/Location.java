// Stand-in of the Minecraft server's Bukkit API, for running this plugin here; not a real server.
package org.bukkit;

/**
 * A position in a world.
 */
public record Location(World world, double x, double y, double z) {

    public World getWorld() {
        return world;
    }

    /**
     * The straight-line distance to another location.
     */
    public double distance(Location other) {
        return Math.sqrt(Math.pow(x - other.x, 2) + Math.pow(y - other.y, 2) + Math.pow(z - other.z, 2));
    }
}
