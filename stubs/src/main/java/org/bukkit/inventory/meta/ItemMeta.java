// Stand-in of the Minecraft server's Bukkit API, for running this plugin here; not a real server.
package org.bukkit.inventory.meta;

/**
 * An item's meta, compared by value.
 */
public record ItemMeta(String displayName) {
}
