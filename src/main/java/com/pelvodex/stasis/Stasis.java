/*
 * Runs the plugin's lifecycle: it builds the config wrapper, the shared performance tracker and
 * the four optimization managers, registers the stasis command, and starts the managers that their
 * config flags switch on. The managers and the command reach each other only through this class's
 * getters, so the tracker and config wrapper act as shared state that every manager reads on each
 * run. Disabling shuts every manager down, and reload stops them, rebuilds the config wrapper and
 * starts them again.
 */
package com.pelvodex.stasis;

import com.pelvodex.stasis.commands.StasisCommand;
import com.pelvodex.stasis.managers.AIHibernationManager;
import com.pelvodex.stasis.managers.CollisionCullingManager;
import com.pelvodex.stasis.managers.ItemMergingManager;
import com.pelvodex.stasis.managers.TPSMonitor;
import com.pelvodex.stasis.utils.ConfigManager;
import com.pelvodex.stasis.utils.PerformanceTracker;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stasis - Aggressive Entity Optimization Plugin
 *
 * This plugin improves server performance by:
 * - Freezing AI on distant mobs
 * - Disabling collision for crowded entities
 * - Merging nearby items
 * - Adaptive TPS-based optimization
 */
public class Stasis extends JavaPlugin {

    /**
     * Set at the start of onEnable and never cleared, so getInstance returns null only before the
     * first enable.
     */
    private static Stasis instance;
    private ConfigManager configManager;
    private AIHibernationManager aiHibernationManager;
    private CollisionCullingManager collisionCullingManager;
    private ItemMergingManager itemMergingManager;
    private TPSMonitor tpsMonitor;
    private PerformanceTracker performanceTracker;

    @Override
    public void onEnable() {
        instance = this;

        // Initialize configuration
        saveDefaultConfig();
        // Built after saveDefaultConfig so that on a first run the default file already exists
        // when the wrapper reads it.
        configManager = new ConfigManager(this);

        // Initialize performance tracker
        performanceTracker = new PerformanceTracker();

        // Initialize managers
        tpsMonitor = new TPSMonitor(this);
        // The managers are created only after the config wrapper and tracker exist, because their
        // timers read both through this class's getters.
        aiHibernationManager = new AIHibernationManager(this);
        collisionCullingManager = new CollisionCullingManager(this);
        itemMergingManager = new ItemMergingManager(this);

        // Register commands
        getCommand("stasis").setExecutor(new StasisCommand(this));

        // Start managers based on configuration
        if (configManager.isEnabled()) {
            // When the master flag is off, the managers are still constructed but none of their
            // timers are scheduled.
            startManagers();
        }

        getLogger().info("Stasis has been enabled! Entity optimization is now active.");
    }

    @Override
    public void onDisable() {
        // Stop all managers and clean up
        if (aiHibernationManager != null) {
            // The null checks cover an onEnable that failed before these fields were assigned; the
            // hibernation and culling shutdowns also give AI and collision back to the entities
            // they changed.
            aiHibernationManager.shutdown();
        }
        if (collisionCullingManager != null) {
            collisionCullingManager.shutdown();
        }
        if (itemMergingManager != null) {
            itemMergingManager.shutdown();
        }
        if (tpsMonitor != null) {
            tpsMonitor.shutdown();
        }

        getLogger().info("Stasis has been disabled. All entities restored to normal.");
    }

    /**
     * Starts all optimization managers based on configuration
     */
    public void startManagers() {
        // Each feature starts only if its own flag is on, so a disabled feature leaves its manager
        // idle.
        if (configManager.isAIHibernationEnabled()) {
            aiHibernationManager.start();
        }
        if (configManager.isCollisionCullingEnabled()) {
            collisionCullingManager.start();
        }
        if (configManager.isItemMergingEnabled()) {
            itemMergingManager.start();
        }
        if (configManager.isAdaptiveOptimizationEnabled()) {
            tpsMonitor.start();
        }
    }

    /**
     * Stops all optimization managers and restores hibernated and culled entities
     */
    public void stopManagers() {
        // Hibernation and culling go through shutdown so frozen and non-collidable entities are
        // restored, while merging and TPS monitoring only need their timers cancelled.
        aiHibernationManager.shutdown();
        collisionCullingManager.shutdown();
        itemMergingManager.stop();
        tpsMonitor.stop();
    }

    /**
     * Reloads the configuration and restarts managers
     */
    public void reload() {
        // Managers are stopped before the config is reread, and the wrapper is rebuilt after
        // reloadConfig so it sees the new values.
        stopManagers();
        reloadConfig();
        configManager = new ConfigManager(this);
        if (configManager.isEnabled()) {
            startManagers();
        }
    }

    public static Stasis getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public AIHibernationManager getAIHibernationManager() {
        return aiHibernationManager;
    }

    public CollisionCullingManager getCollisionCullingManager() {
        return collisionCullingManager;
    }

    public ItemMergingManager getItemMergingManager() {
        return itemMergingManager;
    }

    public TPSMonitor getTpsMonitor() {
        return tpsMonitor;
    }

    public PerformanceTracker getPerformanceTracker() {
        return performanceTracker;
    }
}
