// Stand-in of the Minecraft server's Bukkit API, for running this plugin here; not a real server.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Static access to the running stand-in server.
 */
public final class Bukkit {

    static StandInServer server;

    private Bukkit() {
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static List<World> getWorlds() {
        return server.worlds;
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.players;
    }
}
