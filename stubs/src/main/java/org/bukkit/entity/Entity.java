// Stand-in of the Minecraft server's Bukkit API, for running this plugin here; not a real server.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * An entity in a world.
 */
public class Entity {

    private final EntityType type;
    private final UUID uniqueId = UUID.randomUUID();
    private Location location;
    private boolean valid = true;
    private final Set<String> scoreboardTags = new HashSet<>();

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location;
    }

    public EntityType getType() {
        return type;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Moves this entity within its world.
     */
    public void teleport(Location location) {
        this.location = location;
    }

    /**
     * Every other entity of this world within the box of these half sizes.
     */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        // This compares positions only, whereas Bukkit tests bounding boxes, which can reach
        // slightly farther.
        return getWorld().getEntities().stream()
                .filter(e -> e != this)
                .filter(e -> Math.abs(e.location.x() - location.x()) <= x
                        && Math.abs(e.location.y() - location.y()) <= y
                        && Math.abs(e.location.z() - location.z()) <= z)
                .collect(Collectors.toList());
    }

    /**
     * Tags kept with this entity as long as it exists.
     */
    public Set<String> getScoreboardTags() {
        return scoreboardTags;
    }

    public boolean addScoreboardTag(String tag) {
        return scoreboardTags.add(tag);
    }

    public boolean removeScoreboardTag(String tag) {
        return scoreboardTags.remove(tag);
    }

    /**
     * Takes this entity out of its world.
     */
    public void remove() {
        valid = false;
    }

    public boolean isValid() {
        return valid;
    }
}
