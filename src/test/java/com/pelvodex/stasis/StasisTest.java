package com.pelvodex.stasis;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.StandInServer;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests of Stasis, run through the plugin as the stand-in server loads it.
 */
class StasisTest {

    @TempDir
    File plugins;
    private StandInServer server;
    private Stasis plugin;
    private World world;
    private Player admin;

    @BeforeEach
    void load() throws Exception {
        server = new StandInServer();
        plugin = (Stasis) server.load(new File("target/classes"), plugins);
        world = Bukkit.getWorlds().get(0);
        admin = server.join("admin", at(1000, 0), "stasis.admin");
    }

    @AfterEach
    void disable() {
        server.disable();
    }

    private Location at(double x, double z) {
        return new Location(world, x, 64, z);
    }

    private List<LivingEntity> spawn(EntityType type, int count, Location location) {
        return IntStream.range(0, count).mapToObj(i -> world.spawn(location, type)).collect(Collectors.toList());
    }

    private void ticks(int count, long millisBetween) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            Thread.sleep(millisBetween);
            server.tick();
        }
    }

    private String run(String line) {
        admin.getMessages().clear();
        server.dispatch(admin, line);
        return String.join("\n", admin.getMessages());
    }

    @Test
    void enableWritesConfigAndDisableGivesBackAIAndCollision() throws Exception {
        assertTrue(new File(plugins, "Stasis/config.yml").isFile());
        assertTrue(run("stasis").contains("Stasis Commands"));
        List<LivingEntity> crowd = spawn(EntityType.ZOMBIE, 16, at(0, 0));
        ticks(1, 0);
        assertFalse(crowd.get(0).hasAI() || crowd.get(0).isCollidable());
        server.disable();
        assertTrue(crowd.stream().allMatch(mob -> mob.hasAI() && mob.isCollidable()));
    }
}
