/*
 * Turns off collision for living entities in crowded spots: every 60 ticks a timer counts the
 * non-excluded living entities in a box around each living entity and switches collision off at or
 * above a density threshold and back on below it. A set of UUIDs records which entities this
 * manager changed, so that restores and the tracker's culled count only touch those entities.
 * shutdown cancels the timer and makes every recorded entity collidable again.
 */
package com.pelvodex.stasis.managers;

import com.pelvodex.stasis.Stasis;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages collision culling for crowded entities
 *
 * Disables collision on living entities in crowded areas.
 */
public class CollisionCullingManager {

    private final Stasis plugin;
    /**
     * Only entities listed here are ever set collidable again, so collision switched off by
     * anything else is left alone.
     */
    private final Set<UUID> culledEntities;
    private BukkitTask cullingTask;

    public CollisionCullingManager(Stasis plugin) {
        this.plugin = plugin;
        this.culledEntities = new HashSet<>();
    }

    /**
     * Starts the collision culling check task
     */
    public void start() {
        if (cullingTask != null) {
            cullingTask.cancel();
        }

        // The period is fixed at 60 ticks, while the threshold and radius are reread on every run,
        // so a change of aggressive mode applies at the next run.
        cullingTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            int threshold = plugin.getPerformanceTracker().isAggressiveMode() ?
                    plugin.getConfigManager().getAggressiveDensityThreshold() :
                    plugin.getConfigManager().getDensityThreshold();

            double radius = plugin.getConfigManager().getCollisionCheckRadius();

            for (World world : Bukkit.getWorlds()) {
                for (Entity entity : world.getEntities()) {
                    if (!(entity instanceof LivingEntity)) {
                        continue;
                    }

                    LivingEntity living = (LivingEntity) entity;

                    // Skip excluded entity types
                    if (plugin.getConfigManager().getCollisionExcludedTypes().contains(entity.getType())) {
                        continue;
                    }

                    // Count nearby entities
                    int nearbyCount = getNearbyEntityCount(living, radius);

                    // The count leaves out the entity itself: with a threshold of 8, eight
                    // qualifying neighbours turn collision off and seven turn it back on.
                    if (nearbyCount >= threshold) {
                        cullCollisions(living);
                    } else {
                        restoreCollisions(living);
                    }
                }
            }

            if (plugin.getConfigManager().isDebugEnabled()) {
                plugin.getLogger().info("Collision Culling Check: " + culledEntities.size() + " entities culled");
            }
        }, 0, 60); // Run every 3 seconds
    }

    /**
     * Stops the collision culling task
     */
    public void stop() {
        if (cullingTask != null) {
            cullingTask.cancel();
            cullingTask = null;
        }
    }

    /**
     * Shuts down and restores all culled entities
     */
    public void shutdown() {
        // The timer is stopped before restoring so that no run can cull entities again during the
        // loop.
        stop();

        // Restore all culled entities
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity instanceof LivingEntity) {
                    LivingEntity living = (LivingEntity) entity;
                    if (culledEntities.contains(living.getUniqueId())) {
                        living.setCollidable(true);
                    }
                }
            }
        }

        culledEntities.clear();
    }

    /**
     * Disables collision for an entity
     */
    private void cullCollisions(LivingEntity entity) {
        // The guard keeps the tracker from counting an entity again while it stays in a crowd.
        if (culledEntities.contains(entity.getUniqueId())) {
            return; // Already culled
        }

        entity.setCollidable(false);
        culledEntities.add(entity.getUniqueId());
        plugin.getPerformanceTracker().incrementCulled();
    }

    /**
     * Restores collision for an entity
     */
    private void restoreCollisions(LivingEntity entity) {
        // Entities this manager never culled are skipped, so their collision flag is not touched.
        if (!culledEntities.contains(entity.getUniqueId())) {
            return; // Not culled
        }

        entity.setCollidable(true);
        culledEntities.remove(entity.getUniqueId());
        plugin.getPerformanceTracker().decrementCulled();
    }

    /**
     * Counts nearby entities within a radius
     */
    private int getNearbyEntityCount(Entity entity, double radius) {
        // getNearbyEntities treats the radius as half-widths of a box, so the search covers a cube
        // with sides of twice the radius and leaves out the entity itself; neighbours of excluded
        // types are not counted either.
        return (int) entity.getNearbyEntities(radius, radius, radius).stream()
                .filter(e -> e instanceof LivingEntity)
                .filter(e -> !plugin.getConfigManager().getCollisionExcludedTypes().contains(e.getType()))
                .count();
    }

    /**
     * Gets the set of currently culled entities
     */
    public Set<UUID> getCulledEntities() {
        return new HashSet<>(culledEntities);
    }
}
