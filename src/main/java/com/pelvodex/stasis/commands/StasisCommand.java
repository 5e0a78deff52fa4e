/*
 * Handles the stasis admin command, sending its subcommands to the plugin's reload, start and stop
 * methods or printing state taken from the TPS monitor, performance tracker and config wrapper.
 * Every path needs the stasis.admin permission, and tab completion only offers the four subcommand
 * names.
 */
package com.pelvodex.stasis.commands;

import com.pelvodex.stasis.Stasis;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Handles the /stasis command and its subcommands
 *
 * Subcommands:
 * - /stasis reload - Reload the configuration
 * - /stasis stats - View performance statistics
 * - /stasis toggle - Enable/disable the plugin
 * - /stasis info - View plugin information
 */
public class StasisCommand implements CommandExecutor, TabCompleter {

    private final Stasis plugin;

    public StasisCommand(Stasis plugin) {
        this.plugin = plugin;
        // Registering itself as tab completer here means that building this executor is enough to
        // wire both roles onto the command.
        plugin.getCommand("stasis").setTabCompleter(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission check comes before argument parsing, so senders without it do not even
        // get the help text.
        if (!sender.hasPermission("stasis.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            // Every branch returns true, so Bukkit never prints the usage line from the plugin
            // description.
            return true;
        }

        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // The subcommand is lowercased, so "RELOAD" and "reload" both match; any unknown word
        // falls through to the help text.
        switch (args[0].toLowerCase()) {
            case "reload":
                plugin.reload();
                sender.sendMessage(ChatColor.GREEN + "Stasis has been reloaded successfully!");
                break;

            case "stats":
                sender.sendMessage(ChatColor.GOLD + "=== Stasis Performance Stats ===");
                // The figure comes from getCurrentTPS, which caps the measured value at 20.0.
                sender.sendMessage(ChatColor.YELLOW + "Current TPS: " + ChatColor.WHITE +
                        String.format("%.2f", plugin.getTpsMonitor().getCurrentTPS()));
                sender.sendMessage(ChatColor.YELLOW + plugin.getPerformanceTracker().getStatsString());
                sender.sendMessage(ChatColor.GOLD + "================================");
                break;

            case "toggle":
                // The new state is the inverse of the current config flag; it is written to the
                // "enabled" key and saved to disk, then the managers are started or stopped
                // directly instead of through a full reload.
                boolean newState = !plugin.getConfigManager().isEnabled();
                plugin.getConfig().set("enabled", newState);
                plugin.saveConfig();

                if (newState) {
                    // startManagers still checks each feature flag, so enabling only runs the
                    // features that are switched on.
                    plugin.startManagers();
                    sender.sendMessage(ChatColor.GREEN + "Stasis has been enabled!");
                } else {
                    plugin.stopManagers();
                    sender.sendMessage(ChatColor.RED + "Stasis has been disabled!");
                }
                break;

            case "info":
                sender.sendMessage(ChatColor.GOLD + "=== Stasis Information ===");
                sender.sendMessage(ChatColor.YELLOW + "Version: " + ChatColor.WHITE +
                        plugin.getDescription().getVersion());
                // Each status line reads the flag from the config wrapper, so it shows configured
                // switches rather than whether a timer is actually running.
                sender.sendMessage(ChatColor.YELLOW + "Status: " + ChatColor.WHITE +
                        (plugin.getConfigManager().isEnabled() ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"));
                sender.sendMessage(ChatColor.YELLOW + "AI Hibernation: " + ChatColor.WHITE +
                        (plugin.getConfigManager().isAIHibernationEnabled() ? "✓" : "✗"));
                sender.sendMessage(ChatColor.YELLOW + "Collision Culling: " + ChatColor.WHITE +
                        (plugin.getConfigManager().isCollisionCullingEnabled() ? "✓" : "✗"));
                sender.sendMessage(ChatColor.YELLOW + "Item Merging: " + ChatColor.WHITE +
                        (plugin.getConfigManager().isItemMergingEnabled() ? "✓" : "✗"));
                sender.sendMessage(ChatColor.YELLOW + "Adaptive Optimization: " + ChatColor.WHITE +
                        (plugin.getConfigManager().isAdaptiveOptimizationEnabled() ? "✓" : "✗"));
                sender.sendMessage(ChatColor.GOLD + "========================");
                break;

            default:
                sendHelp(sender);
                break;
        }

        return true;
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "=== Stasis Commands ===");
        sender.sendMessage(ChatColor.YELLOW + "/stasis reload " + ChatColor.GRAY + "- Reload the configuration");
        sender.sendMessage(ChatColor.YELLOW + "/stasis stats " + ChatColor.GRAY + "- View performance statistics");
        sender.sendMessage(ChatColor.YELLOW + "/stasis toggle " + ChatColor.GRAY + "- Enable/disable the plugin");
        sender.sendMessage(ChatColor.YELLOW + "/stasis info " + ChatColor.GRAY + "- View plugin information");
        sender.sendMessage(ChatColor.GOLD + "======================");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // Only the first argument is completed, and the names are not filtered by what was typed;
        // for later arguments an empty list is returned instead of null, so Bukkit offers no
        // player names.
        if (args.length == 1) {
            completions.add("reload");
            completions.add("stats");
            completions.add("toggle");
            completions.add("info");
        }

        return completions;
    }
}
