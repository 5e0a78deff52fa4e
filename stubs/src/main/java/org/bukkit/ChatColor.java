// Stand-in of the Minecraft server's Bukkit API, for running this plugin here; not a real server.
package org.bukkit;

/**
 * Chat colours, printed as Minecraft's colour codes.
 */
public enum ChatColor {
    GOLD('6'), GRAY('7'), GREEN('a'), RED('c'), YELLOW('e'), WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
