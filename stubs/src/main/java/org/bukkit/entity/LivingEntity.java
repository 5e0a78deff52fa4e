// Stand-in of the Minecraft server's Bukkit API, for running this plugin here; not a real server.
package org.bukkit.entity;

import org.bukkit.Location;

/**
 * A living entity, with AI and collision.
 */
public class LivingEntity extends Entity {

    private boolean ai = true;
    private boolean collidable = true;

    public LivingEntity(EntityType type, Location location) {
        super(type, location);
    }

    public void setAI(boolean ai) {
        this.ai = ai;
    }

    public boolean hasAI() {
        return ai;
    }

    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    public boolean isCollidable() {
        return collidable;
    }
}
