/*
 * Gives typed access to the plugin's configuration. Each getter reads one key and falls back to a
 * hard-coded default when that key is missing or of the wrong type. Keys are grouped by feature:
 * AI hibernation, collision culling, item merging, adaptive optimization, monitoring and debug.
 * Aggressive variants are read from a separate adaptive-optimization.aggressive-mode section, so
 * the caller chooses between the normal and the aggressive value. Nothing is cached; every call
 * goes back to getConfig.
 */
package com.pelvodex.stasis.utils;

import com.pelvodex.stasis.Stasis;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.EntityType;

public class ConfigManager {

    /**
     * Plugin whose configuration every getter reads through getConfig on each call.
     */
    private final Stasis plugin;

    public ConfigManager(Stasis plugin) {
        this.plugin = plugin;
    }

    public boolean isEnabled() {
        // Master switch, true when the key is absent.
        return plugin.getConfig().getBoolean("enabled", true);
    }

    // AI Hibernation
    public boolean isAIHibernationEnabled() {
        return plugin.getConfig().getBoolean("ai-hibernation.enabled", true);
    }

    public double getAIHibernationDistance() {
        // Default of 32.0 applies when the key is missing or not numeric.
        return plugin.getConfig().getDouble("ai-hibernation.distance", 32.0);
    }

    /**
     * Kept apart from ai-hibernation.distance with a tighter default (24.0 against 32.0); which
     * one applies is decided by the caller, not here.
     */
    public double getAggressiveAIDistance() {
        return plugin.getConfig().getDouble("adaptive-optimization.aggressive-mode.ai-distance", 24.0);
    }

    public int getAICheckInterval() {
        return plugin.getConfig().getInt("ai-hibernation.check-interval", 40);
    }

    /**
     * Builds a new set on every call from a list of entity names. A missing key yields an empty
     * list and so an empty set.
     */
    public Set<EntityType> getAIExcludedTypes() {
        List<String> types = plugin.getConfig().getStringList("ai-hibernation.excluded-types");
        Set<EntityType> excluded = new HashSet<>();
        
        for (String type : types) {
            try {
                // Names are upper-cased before matching enum constants, so "zombie" and "ZOMBIE"
                // both give ZOMBIE and the duplicate collapses in the set. An unknown name makes
                // valueOf throw, and the catch below skips only that entry.
                excluded.add(EntityType.valueOf(type.toUpperCase()));
            } catch (IllegalArgumentException e) {
                // 잘못된 엔티티 타입은 무시
            }
        }
        
        return excluded;
    }

    // Collision Culling
    public boolean isCollisionCullingEnabled() {
        return plugin.getConfig().getBoolean("collision-culling.enabled", true);
    }

    public int getDensityThreshold() {
        // Default of 15; the aggressive counterpart below defaults to 10.
        return plugin.getConfig().getInt("collision-culling.density-threshold", 15);
    }

    public int getAggressiveDensityThreshold() {
        return plugin.getConfig().getInt("adaptive-optimization.aggressive-mode.density-threshold", 10);
    }

    public double getCollisionCheckRadius() {
        return plugin.getConfig().getDouble("collision-culling.check-radius", 8.0);
    }

    /**
     * Parses the same way as getAIExcludedTypes but from the collision-culling list, so the two
     * exclusion sets are configured independently.
     */
    public Set<EntityType> getCollisionExcludedTypes() {
        List<String> types = plugin.getConfig().getStringList("collision-culling.excluded-types");
        Set<EntityType> excluded = new HashSet<>();
        
        for (String type : types) {
            try {
                excluded.add(EntityType.valueOf(type.toUpperCase()));
            } catch (IllegalArgumentException e) {
                // 잘못된 엔티티 타입은 무시
            }
        }
        
        return excluded;
    }

    // Item Merging
    public boolean isItemMergingEnabled() {
        return plugin.getConfig().getBoolean("item-merging.enabled", true);
    }

    public double getMergeRadius() {
        return plugin.getConfig().getDouble("item-merging.merge-radius", 5.0);
    }

    public int getItemMergeInterval() {
        return plugin.getConfig().getInt("item-merging.check-interval", 100);
    }

    public int getAggressiveItemMergeInterval() {
        // Aggressive interval defaults to 60, shorter than the normal item-merge interval of 100.
        return plugin.getConfig().getInt("adaptive-optimization.aggressive-mode.item-merge-interval", 60);
    }

    public int getMinimumItems() {
        return plugin.getConfig().getInt("item-merging.minimum-items", 3);
    }

    // Adaptive Optimization
    public boolean isAdaptiveOptimizationEnabled() {
        return plugin.getConfig().getBoolean("adaptive-optimization.enabled", true);
    }

    public double getTPSThreshold() {
        return plugin.getConfig().getDouble("adaptive-optimization.tps-threshold", 18.0);
    }

    public int getTPSCheckInterval() {
        return plugin.getConfig().getInt("adaptive-optimization.check-interval", 100);
    }

    // Monitoring
    public boolean isMonitoringEnabled() {
        return plugin.getConfig().getBoolean("monitoring.enabled", true);
    }

    public boolean shouldLogStats() {
        return plugin.getConfig().getBoolean("monitoring.log-stats", true);
    }

    public int getLogInterval() {
        return plugin.getConfig().getInt("monitoring.log-interval", 300);
    }

    // Debug
    public boolean isDebugEnabled() {
        // Top-level key, and the only switch here that defaults to false.
        return plugin.getConfig().getBoolean("debug", false);
    }
}
