// Stand-in of the Minecraft server's Bukkit API, for running this plugin here; not a real server.
package org.bukkit.entity;

/**
 * Entity types: mobs, one living type that is not a mob, players and dropped items.
 */
public enum EntityType {
    ZOMBIE, SKELETON, CREEPER, COW, ARMOR_STAND, PLAYER, DROPPED_ITEM
}
