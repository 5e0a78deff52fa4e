// Stand-in of the Minecraft server's Bukkit API, for running this plugin here; not a real server.
package org.bukkit.command;

/**
 * Runs a command.
 */
public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
