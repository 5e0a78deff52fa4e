// Stand-in of the Minecraft server, for running this plugin here; not a real server.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * A stand-in server with one world, "world": loads a plugin from its jar or classes folder,
 * ticks its scheduler and runs commands.
 */
public class StandInServer {

    static {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%n");
    }

    final BukkitScheduler scheduler = new BukkitScheduler();
    final List<World> worlds = List.of(new World());
    final List<Player> players = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            System.out.println(message);
        }
    };
    private JavaPlugin plugin;

    public StandInServer() {
        Bukkit.server = this;
    }

    /**
     * Loads the plugin in a jar or classes folder as a server does: reads its plugin.yml,
     * creates its main class with the data folder pluginsFolder/NAME, and enables it.
     */
    public JavaPlugin load(File source, File pluginsFolder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> yaml;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yaml = new Yaml().load(in);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yaml);
        plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(pluginsFolder, description.getName()));
        plugin.onEnable();
        return plugin;
    }

    /**
     * Runs one tick of the scheduler.
     */
    public void tick() {
        scheduler.tick();
    }

    /**
     * Disables the plugin.
     */
    public void disable() {
        plugin.onDisable();
    }

    /**
     * Lets a player join the world at a location, holding the given permissions.
     */
    public Player join(String name, Location location, String... permissions) {
        Player player = location.getWorld().add(new Player(name, location, Set.of(permissions)));
        players.add(player);
        return player;
    }

    /**
     * Runs a command line for a sender, with or without a leading slash;
     * a line that ends in a tab gets the command's tab completions instead.
     */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^\\s*/?", "").replace("\t", "").split(" +", -1);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        Command command = plugin.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else if (line.endsWith("\t")) {
            sender.sendMessage(String.join(" ", command.tabComplete(sender, words[0], args)));
        } else {
            command.execute(sender, words[0], args);
        }
    }
}
