// Stand-in of the Minecraft server, for running this plugin here; not a real server.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * A stand-in server with one world, "world": loads a plugin from its jar or classes folder,
 * ticks its scheduler, runs commands, and as a program reads console lines between ticks.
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
    private int tickRate = 20;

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

    /**
     * Runs one console line; false once the line is stop.
     */
    public boolean console(String line) {
        String[] words = line.strip().split(" +");
        World world = worlds.get(0);
        switch (words[0]) {
            case "summon" -> world.spawn(location(words, 2), EntityType.valueOf(words[1].toUpperCase()));
            case "drop" -> world.dropItem(location(words, 3),
                    new ItemStack(Material.valueOf(words[1].toUpperCase()), Integer.parseInt(words[2])));
            case "join" -> join(words[1], location(words, 2), Arrays.copyOfRange(words, 5, words.length));
            case "tp" -> player(words[1]).teleport(location(words, 2));
            case "tick" -> tickRate = Integer.parseInt(words[2]);
            case "entities" -> world.getEntities().forEach(entity -> System.out.println(describe(entity)));
            case "as" -> dispatch(player(words[1]), line.stripLeading().split(" +", 3)[2]);
            case "stop" -> {
                return false;
            }
            default -> dispatch(console, line);
        }
        return true;
    }

    private Location location(String[] words, int from) {
        return new Location(worlds.get(0), Double.parseDouble(words[from]),
                Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2]));
    }

    private Player player(String name) {
        return players.stream().filter(player -> player.getName().equals(name)).findFirst().orElseThrow();
    }

    private static String describe(Entity entity) {
        Location at = entity.getLocation();
        String line = entity.getType() + " " + at.x() + " " + at.y() + " " + at.z();
        if (entity instanceof LivingEntity living) {
            line += " ai " + (living.hasAI() ? "on" : "off") + " collision " + (living.isCollidable() ? "on" : "off");
        } else if (entity instanceof Item item) {
            line += " " + item.getItemStack().getType() + " x" + item.getItemStack().getAmount();
        }
        return line;
    }

    /**
     * Starts the server with the plugin jar named by the first argument, its data folder under plugins/,
     * ticking at the tick rate on this thread and running each line of standard input between ticks.
     */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        server.load(new File(args[0]), new File("plugins"));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
                // end of input stops the server as well
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.nanoTime();
        while (true) {
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                try {
                    if (!server.console(line)) {
                        server.disable();
                        return;
                    }
                } catch (RuntimeException e) {
                    System.out.println("Error: " + e);
                }
            }
            server.tick();
            nextTick += 1_000_000_000L / server.tickRate;
            long wait = nextTick - System.nanoTime();
            if (wait > 0) {
                Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            }
        }
    }
}
