package com.pelvodex.stasis.managers;

import com.pelvodex.stasis.Stasis;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

/**
 * Monitors server TPS and manages adaptive optimization
 *
 * Continuously monitors server performance and adjusts optimization aggressiveness
 * based on current TPS. Automatically ramps up optimization when performance degrades.
 */
public class TPSMonitor {

    private final Stasis plugin;
    private BukkitTask monitorTask;
    private BukkitTask statsTask;

    private long lastCheck = System.currentTimeMillis();
    private int tickCount = 0;
    private double currentTPS = 20.0;

    public TPSMonitor(Stasis plugin) {
        this.plugin = plugin;
    }

    /**
     * Starts the TPS monitoring task
     */
    public void start() {
        if (monitorTask != null) {
            monitorTask.cancel();
        }
        // Reset here so the first window does not include time from before start.
        lastCheck = System.currentTimeMillis();
        tickCount = 0;

        // Monitor TPS every tick
        monitorTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            tickCount++;
            long now = System.currentTimeMillis();
            long timePassed = now - lastCheck;

            if (timePassed >= 1000) { // 1 second
                // Ticks counted over real time. For example, 38 ticks in 2000 ms gives 19.0, and a
                // catch-up burst can go above 20.
                currentTPS = tickCount / (timePassed / 1000.0);
                tickCount = 0;
                lastCheck = now;

                // Check TPS threshold and adjust optimization
                checkTPSThreshold();
            }
        }, 0, 1);

        // Log stats periodically if enabled
        if (plugin.getConfigManager().isMonitoringEnabled() && plugin.getConfigManager().shouldLogStats()) {
            // The log interval is in seconds, and 20 ticks make one second.
            int logInterval = plugin.getConfigManager().getLogInterval() * 20; // Convert to ticks
            statsTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                plugin.getLogger().info("=== Stasis Performance Stats ===");
                plugin.getLogger().info("Current TPS: " + String.format("%.2f", currentTPS));
                plugin.getLogger().info(plugin.getPerformanceTracker().getStatsString());
                plugin.getLogger().info("================================");
            }, logInterval, logInterval);
        }
    }

    /**
     * Stops the TPS monitoring
     */
    public void stop() {
        if (monitorTask != null) {
            monitorTask.cancel();
            monitorTask = null;
        }
        if (statsTask != null) {
            statsTask.cancel();
            statsTask = null;
        }
    }

    /**
     * Shuts down the TPS monitor
     */
    public void shutdown() {
        stop();
    }

    /**
     * Checks TPS threshold and adjusts optimization mode
     */
    private void checkTPSThreshold() {
        double threshold = plugin.getConfigManager().getTPSThreshold();
        boolean wasAggressiveMode = plugin.getPerformanceTracker().isAggressiveMode();

        // Hysteresis: with threshold 18, aggressive mode starts below 18 and ends only at 19 or
        // above. This keeps it from flapping near the edge.
        if (currentTPS < threshold && !wasAggressiveMode) {
            // TPS dropped below threshold - enable aggressive mode
            plugin.getPerformanceTracker().setAggressiveMode(true);
            plugin.getLogger().warning("TPS dropped to " + String.format("%.2f", currentTPS) +
                    ". Entering AGGRESSIVE optimization mode!");

            // Restart managers with aggressive settings
            restartManagers();
        } else if (currentTPS >= threshold + 1.0 && wasAggressiveMode) {
            // TPS recovered - return to normal mode
            plugin.getPerformanceTracker().setAggressiveMode(false);
            plugin.getLogger().info("TPS recovered to " + String.format("%.2f", currentTPS) +
                    ". Returning to NORMAL optimization mode.");

            // Restart managers with normal settings
            restartManagers();
        }

        plugin.getPerformanceTracker().updateTPSCheckTime();
    }

    /**
     * Restarts all managers to apply new optimization settings
     */
    private void restartManagers() {
        // Only enabled managers are restarted, so each picks up the mode-dependent settings it
        // read when it started.
        if (plugin.getConfigManager().isAIHibernationEnabled()) {
            plugin.getAIHibernationManager().stop();
            plugin.getAIHibernationManager().start();
        }

        if (plugin.getConfigManager().isCollisionCullingEnabled()) {
            plugin.getCollisionCullingManager().stop();
            plugin.getCollisionCullingManager().start();
        }

        if (plugin.getConfigManager().isItemMergingEnabled()) {
            plugin.getItemMergingManager().stop();
            plugin.getItemMergingManager().start();
        }
    }

    /**
     * Gets the current TPS
     */
    public double getCurrentTPS() {
        // Capped because the measured rate can go above 20 after lag.
        return Math.min(currentTPS, 20.0);
    }
}
