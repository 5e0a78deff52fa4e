/*
 * Tests run the Stasis plugin inside StandInServer. Before each test a new server loads the plugin
 * from target/classes, with its data folder under a fresh temporary plugins folder, and an admin
 * joins far from the origin. Each test then spawns mobs or drops items in the single world,
 * advances the scheduler with ticks, and checks AI, collision, item stacks, the config file, log
 * lines or command replies. After each test the plugin is disabled.
 */
package com.pelvodex.stasis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.StandInServer;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test a job of Stasis, then its rules, run through the plugin as the stand-in server loads it.
 */
class StasisTest {

    /**
     * JUnit makes a new directory for each test, so every test starts without a Stasis/config.yml
     * of its own.
     */
    @TempDir
    File plugins;
    private StandInServer server;
    private Stasis plugin;
    private World world;
    private Player admin;
    private final List<String> log = new ArrayList<>();

    @BeforeEach
    void load() throws Exception {
        server = new StandInServer();
        plugin = (Stasis) server.load(new File("target/classes"), plugins);
        // ArrayList.add returns true, so every record is kept here and still passes the filter to
        // be logged.
        plugin.getLogger().setFilter(record -> log.add(record.getMessage()));
        world = Bukkit.getWorlds().get(0);
        // Only admin is online at first, standing 1000 blocks from the origin where most tests
        // spawn. It holds stasis.admin so the commands that run sends are accepted.
        admin = server.join("admin", at(1000, 0), "stasis.admin");
    }

    @AfterEach
    void disable() {
        server.disable();
    }

    /**
     * Y is fixed at 64, so distances run in the x and z plane only. For example, at(20, 0) is 20
     * blocks from at(0, 0).
     */
    private Location at(double x, double z) {
        return new Location(world, x, 64, z);
    }

    private List<LivingEntity> spawn(EntityType type, int count, Location location) {
        return IntStream.range(0, count).mapToObj(i -> world.spawn(location, type)).collect(Collectors.toList());
    }

    /**
     * The sleep comes before each tick, which spaces ticks in real time: 11 ticks at 100 ms span
     * about 1.1 s.
     */
    private void ticks(int count, long millisBetween) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            Thread.sleep(millisBetween);
            server.tick();
        }
    }

    /**
     * Clearing first makes the result hold only this command's replies, one per line.
     */
    private String run(String line) {
        admin.getMessages().clear();
        server.dispatch(admin, line);
        return String.join("\n", admin.getMessages());
    }

    /**
     * Removed entities drop out of getEntities. Sorting makes the list independent of drop order,
     * and "named" marks a stack with a display name.
     */
    private List<String> items() {
        return world.getEntities().stream().filter(e -> e instanceof Item).map(e -> ((Item) e).getItemStack())
                .map(s -> s.getType() + " " + s.getAmount() + (s.getItemMeta().displayName() == null ? "" : " named"))
                .sorted().collect(Collectors.toList());
    }

    @Test
    void enableWritesConfigAndDisableGivesBackAIAndCollision() throws Exception {
        assertTrue(new File(plugins, "Stasis/config.yml").isFile());
        assertTrue(run("stasis").contains("Stasis Commands"));
        List<LivingEntity> crowd = spawn(EntityType.ZOMBIE, 16, at(0, 0));
        ticks(1, 0);
        assertFalse(crowd.get(0).hasAI() || crowd.get(0).isCollidable());
        // Disabling after one tick must give all 16 mobs their AI and collision back.
        server.disable();
        assertTrue(crowd.stream().allMatch(mob -> mob.hasAI() && mob.isCollidable()));
    }

    @Test
    void distantMobHibernatesAndWakesWhenAPlayerComesNear() throws Exception {
        LivingEntity mob = world.spawn(at(0, 0), EntityType.ZOMBIE);
        ticks(1, 0);
        assertFalse(mob.hasAI());
        // At 20 blocks the mob wakes within 40 ticks. Back at 1000 blocks it hibernates again.
        admin.teleport(at(20, 0));
        ticks(40, 0);
        assertTrue(mob.hasAI());
        admin.teleport(at(1000, 0));
        ticks(40, 0);
        assertFalse(mob.hasAI());
        // The frozen mob is saved and comes back in a restarted server, which loads the plugin afresh
        server = new StandInServer();
        server.load(new File("target/classes"), plugins);
        World restarted = Bukkit.getWorlds().get(0);
        mob.teleport(new Location(restarted, 0, 64, 0));
        restarted.add(mob);
        server.join("steve", new Location(restarted, 5, 64, 0));
        ticks(1, 0);
        assertTrue(mob.hasAI());
    }

    @Test
    void hibernationSkipsExcludedAndBypassedMobsAndTightensWhenAggressive() throws Exception {
        // The lowercase name still exempts the cow.
        plugin.getConfig().set("ai-hibernation.excluded-types", List.of("cow"));
        LivingEntity cow = world.spawn(at(0, 0), EntityType.COW);
        // The vip holding stasis.bypass stands 100 blocks from this zombie, yet the zombie keeps
        // its AI.
        LivingEntity guarded = world.spawn(at(5000, 0), EntityType.ZOMBIE);
        server.join("vip", at(5000, 100), "stasis.bypass");
        // 28 blocks from admin keeps AI in normal mode but loses it within 40 ticks in aggressive
        // mode.
        LivingEntity near = world.spawn(at(1028, 0), EntityType.SKELETON);
        ticks(1, 0);
        assertTrue(cow.hasAI() && guarded.hasAI() && near.hasAI());
        plugin.getPerformanceTracker().setAggressiveMode(true);
        ticks(40, 0);
        assertFalse(near.hasAI());
    }

    @Test
    void crowdLosesCollisionUntilItThins() throws Exception {
        List<LivingEntity> crowd = spawn(EntityType.ZOMBIE, 16, at(0, 0));
        ticks(1, 0);
        assertTrue(crowd.stream().noneMatch(LivingEntity::isCollidable));
        // Removing one mob leaves 15 at the spot, and collision returns within 60 ticks. So 16
        // mobs trigger culling in normal mode while 15 do not.
        crowd.get(15).remove();
        ticks(60, 0);
        assertTrue(crowd.get(0).isCollidable());
    }

    @Test
    void collisionIgnoresExcludedTypesAndUsesTheAggressiveThreshold() throws Exception {
        plugin.getConfig().set("collision-culling.excluded-types", List.of("COW"));
        // 17 mobs share the spot, yet nothing is culled in normal mode. In aggressive mode only
        // the 12 zombies lose collision, and the excluded cows keep it.
        List<LivingEntity> zombies = spawn(EntityType.ZOMBIE, 12, at(0, 0));
        List<LivingEntity> cows = spawn(EntityType.COW, 5, at(0, 0));
        ticks(1, 0);
        assertTrue(zombies.get(0).isCollidable() && cows.get(0).isCollidable());
        plugin.getPerformanceTracker().setAggressiveMode(true);
        ticks(60, 0);
        assertFalse(zombies.get(0).isCollidable());
        assertTrue(cows.get(0).isCollidable());
    }

    @Test
    void identicalItemsMergeAndTheOverflowDropsAgainAsFullStacks() throws Exception {
        // Debug is on so the merge message reaches the captured log.
        plugin.getConfig().set("debug", true);
        // Four drops of 32 lie within 3 blocks of each other. Their 128 diamonds fill exactly two
        // stacks of DIAMOND's 64, and the tracker counts 3 merged.
        for (int i = 0; i < 4; i++) {
            world.dropItem(at(0, i), new ItemStack(Material.DIAMOND, 32));
        }
        ticks(1, 0);
        assertEquals(List.of("DIAMOND 64", "DIAMOND 64"), items());
        assertTrue(log.contains("Merged 4 items into 2 stacks"));
        assertEquals(3, plugin.getPerformanceTracker().getTotalItemsMerged());
    }

    @Test
    void otherItemsAndSmallGroupsStayApart() throws Exception {
        ItemStack named = new ItemStack(Material.DIAMOND, 1);
        // The display name keeps this diamond apart from the plain ones.
        named.setItemMeta(new ItemMeta("Gem"));
        world.dropItem(at(0, 0), named);
        world.dropItem(at(0, 0), new ItemStack(Material.ENDER_PEARL, 1));
        // The three plain diamonds, among five items at the origin, end as one stack of 3. The
        // three stones alone at x 100 stay separate.
        for (int i = 0; i < 3; i++) {
            world.dropItem(at(0, 0), new ItemStack(Material.DIAMOND, 1));
            world.dropItem(at(100, 0), new ItemStack(Material.STONE, 1));
        }
        ticks(1, 0);
        assertEquals(List.of("DIAMOND 1 named", "DIAMOND 3", "ENDER_PEARL 1", "STONE 1", "STONE 1", "STONE 1"), items());
    }

    @Test
    void slowTicksEnterAggressiveModeAndFastTicksLeaveIt() throws Exception {
        // The toggle pair, 1.1 s apart, runs with the one-second log interval already set. The
        // stats header is expected in the log afterwards.
        plugin.getConfig().set("monitoring.log-interval", 1);
        run("stasis toggle");
        Thread.sleep(1100);
        run("stasis toggle");
        ticks(1, 0);
        assertFalse(plugin.getPerformanceTracker().isAggressiveMode());
        // 11 ticks 100 ms apart turn aggressive mode on. The 60 ticks 20 ms apart that follow turn
        // it off again.
        ticks(11, 100);
        assertTrue(plugin.getPerformanceTracker().isAggressiveMode());
        ticks(60, 20);
        assertFalse(plugin.getPerformanceTracker().isAggressiveMode());
        assertTrue(log.contains("=== Stasis Performance Stats ==="));
    }

    @Test
    void stasisCommandNeedsAdminAndAnswersEachSubcommand() throws Exception {
        Player guest = server.join("guest", at(1000, 0));
        // The guest joined without stasis.admin, so the command is dispatched as the guest
        // directly instead of through run.
        server.dispatch(guest, "stasis stats");
        assertTrue(guest.getMessages().get(0).contains("don't have permission"));
        assertTrue(run("stasis bogus").contains("/stasis toggle"));
        world.spawn(at(0, 0), EntityType.ZOMBIE);
        ticks(1, 0);
        // Dispatch strips the leading slash. The lone zombie at the origin is the one hibernated
        // mob.
        assertTrue(run("/stasis stats").contains("Hibernated: 1 | Culled Collisions: 0"));
        assertTrue(run("stasis info").contains("Version: " + org.bukkit.ChatColor.WHITE + "1.0.0"));
        // The trailing tab asks for completions. "stasis " splits into the label and one empty
        // argument, which gets all four subcommands.
        assertEquals("reload stats toggle info", run("stasis \t"));
    }

    @Test
    void toggleSavesEnabledAndStopsOrStartsTheManagers() throws Exception {
        File config = new File(plugins, "Stasis/config.yml");
        List<LivingEntity> crowd = spawn(EntityType.ZOMBIE, 16, at(0, 0));
        ticks(1, 0);
        run("stasis toggle");
        // The fallback is true, so a missing key fails the check as a saved false could not.
        assertFalse(FileConfiguration.load(config).getBoolean("enabled", true));
        // While disabled, 100 ticks pass and no mob loses AI or collision again.
        ticks(100, 0);
        assertTrue(crowd.stream().allMatch(mob -> mob.hasAI() && mob.isCollidable()));
        assertTrue(run("stasis toggle").contains("enabled"));
        ticks(1, 0);
        assertFalse(crowd.get(0).hasAI() || crowd.get(0).isCollidable());
    }

    @Test
    void reloadReadsTheEditedConfigWithFallbacksAndIgnoresUnknownTypes() throws Exception {
        // The file now holds only a distance and two type names. The check interval falls back to
        // 40, UNICORN is dropped and zombie becomes ZOMBIE.
        Files.writeString(new File(plugins, "Stasis/config.yml").toPath(),
                "ai-hibernation:\n  distance: 10\n  excluded-types: [UNICORN, zombie]\n");
        run("stasis reload");
        assertEquals(10.0, plugin.getConfigManager().getAIHibernationDistance());
        assertEquals(40, plugin.getConfigManager().getAICheckInterval());
        assertEquals(Set.of(EntityType.ZOMBIE), plugin.getConfigManager().getAIExcludedTypes());
    }
}
