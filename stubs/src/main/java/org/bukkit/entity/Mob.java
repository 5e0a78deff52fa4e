// Stand-in of the Minecraft server's Bukkit API, for running this plugin here; not a real server.
package org.bukkit.entity;

import org.bukkit.Location;

/**
 * A living entity driven by AI.
 */
public class Mob extends LivingEntity {

    public Mob(EntityType type, Location location) {
        super(type, location);
    }
}
