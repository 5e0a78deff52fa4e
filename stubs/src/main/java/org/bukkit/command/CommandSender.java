// Stand-in of the Minecraft server's Bukkit API, for running this plugin here; not a real server.
package org.bukkit.command;

/**
 * Who runs a command: the console or a player.
 */
public interface CommandSender {

    boolean hasPermission(String permission);

    void sendMessage(String message);
}
