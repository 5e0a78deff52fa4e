/*
 * Freezes mobs that are far from players: a repeating timer scans every mob in every world,
 * measures the distance to the nearest player in the same world, disables AI beyond a configured
 * distance and re-enables it within. A frozen mob is marked both by its UUID in an in-memory set
 * and by a scoreboard tag stored on the entity, so either mark is enough to wake it later. The
 * performance tracker's hibernation count follows additions to and removals from the set. shutdown
 * cancels the timer, wakes every marked mob and resets the tracker.
 */
package com.pelvodex.stasis.managers;

import com.pelvodex.stasis.Stasis;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages AI hibernation for distant entities
 *
 * Freezes AI on mobs that are far from the nearest player.
 */
public class AIHibernationManager {

    /**
     * Because the tag travels with the entity, mobs frozen before this instance's set was filled
     * are still recognized by wakeEntity and shutdown.
     */
    private static final String HIBERNATED_TAG = "stasis_hibernated";

    private final Stasis plugin;
    /**
     * UUIDs of the mobs this instance froze since the last shutdown; the tracker's hibernation
     * count is raised and lowered only alongside changes to this set.
     */
    private final Set<UUID> hibernatedEntities;
    private BukkitTask hibernationTask;

    public AIHibernationManager(Stasis plugin) {
        this.plugin = plugin;
        this.hibernatedEntities = new HashSet<>();
    }

    /**
     * Starts the AI hibernation check task
     */
    public void start() {
        // Cancelling any existing timer first means a repeated start, as happens when the adaptive
        // mode changes, never leaves two timers running.
        if (hibernationTask != null) {
            hibernationTask.cancel();
        }

        int interval = plugin.getConfigManager().getAICheckInterval();
        hibernationTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // The distance is chosen on every run, so a change of aggressive mode takes effect at
            // the next run even without a restart.
            double distance = plugin.getPerformanceTracker().isAggressiveMode() ?
                    plugin.getConfigManager().getAggressiveAIDistance() :
                    plugin.getConfigManager().getAIHibernationDistance();

            for (World world : Bukkit.getWorlds()) {
                for (Entity entity : world.getEntities()) {
                    if (!(entity instanceof Mob)) {
                        continue;
                    }

                    Mob mob = (Mob) entity;

                    // Skip excluded entity types
                    if (plugin.getConfigManager().getAIExcludedTypes().contains(mob.getType())) {
                        continue;
                    }

                    // Check if any player is nearby
                    Player nearest = getNearestPlayer(mob);
                    // A mob with no player in its world is neither frozen nor woken, so it keeps
                    // whatever AI state it already had.
                    if (nearest == null) {
                        continue;
                    }

                    // Skip if player has bypass permission
                    if (nearest.hasPermission("stasis.bypass")) {
                        // Bypass is checked only on the nearest player; a mob whose nearest player
                        // has it is left in its current state.
                        continue;
                    }

                    double distanceToPlayer = mob.getLocation().distance(nearest.getLocation());

                    // With a distance of 48, a mob 50 blocks from its nearest player is frozen and
                    // one 40 blocks away is woken; exactly 48 also wakes it, since the test is
                    // strictly greater.
                    if (distanceToPlayer > distance) {
                        hibernateEntity(mob);
                    } else {
                        wakeEntity(mob);
                    }
                }
            }

            if (plugin.getConfigManager().isDebugEnabled()) {
                plugin.getLogger().info("AI Hibernation Check: " + hibernatedEntities.size() + " entities hibernated");
            }
        }, 0, interval);
    }

    /**
     * Stops the AI hibernation task
     */
    public void stop() {
        if (hibernationTask != null) {
            hibernationTask.cancel();
            hibernationTask = null;
        }
    }

    /**
     * Shuts down and wakes all hibernated entities
     */
    public void shutdown() {
        // The timer is cancelled before the wake loop so that no run can refreeze mobs while they
        // are being restored.
        stop();

        // Wake all hibernated entities
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity instanceof Mob) {
                    Mob mob = (Mob) entity;
                    if (hibernatedEntities.contains(mob.getUniqueId()) || mob.getScoreboardTags().contains(HIBERNATED_TAG)) {
                        mob.setAI(true);
                        mob.removeScoreboardTag(HIBERNATED_TAG);
                    }
                }
            }
        }

        hibernatedEntities.clear();
        // Once the set is cleared, the tracker is reset so its counts start again from zero.
        plugin.getPerformanceTracker().reset();
    }

    /**
     * Hibernates an entity by disabling its AI
     */
    private void hibernateEntity(Mob mob) {
        // The early return keeps the tracker from counting the same mob twice while it stays out
        // of range.
        if (hibernatedEntities.contains(mob.getUniqueId())) {
            return; // Already hibernated
        }

        mob.setAI(false);
        mob.addScoreboardTag(HIBERNATED_TAG); // Saved with the mob, so a later run still wakes it
        hibernatedEntities.add(mob.getUniqueId());
        plugin.getPerformanceTracker().incrementHibernated();
    }

    /**
     * Wakes an entity by enabling its AI
     */
    private void wakeEntity(Mob mob) {
        // Either mark triggers a wake, so a mob carrying only the tag gets its AI back.
        if (!hibernatedEntities.contains(mob.getUniqueId()) && !mob.getScoreboardTags().contains(HIBERNATED_TAG)) {
            return; // Not hibernated
        }

        mob.setAI(true);
        mob.removeScoreboardTag(HIBERNATED_TAG);
        // The count is lowered only when the UUID was really in the set, so waking a tag-only mob
        // does not push the tracker below what this instance added.
        if (hibernatedEntities.remove(mob.getUniqueId())) {
            plugin.getPerformanceTracker().decrementHibernated();
        }
    }

    /**
     * Gets the nearest player to an entity
     */
    private Player getNearestPlayer(Entity entity) {
        Player nearest = null;
        // Starting at Double.MAX_VALUE guarantees the first player in the same world is taken; the
        // result is null when the world has no players.
        double nearestDistance = Double.MAX_VALUE;

        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!player.getWorld().equals(entity.getWorld())) {
                continue;
            }

            double distance = player.getLocation().distance(entity.getLocation());
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = player;
            }
        }

        return nearest;
    }

    /**
     * Gets the set of currently hibernated entities
     */
    public Set<UUID> getHibernatedEntities() {
        // Callers get a copy, so changing it cannot alter the manager's tracking.
        return new HashSet<>(hibernatedEntities);
    }
}
