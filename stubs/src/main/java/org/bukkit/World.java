// Stand-in of the Minecraft server's Bukkit API, for running this plugin here; not a real server.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.inventory.ItemStack;

/**
 * A world holding entities, players among them.
 */
public class World {

    private final List<Entity> entities = new ArrayList<>();

    /**
     * Every entity still in this world.
     */
    public List<Entity> getEntities() {
        entities.removeIf(entity -> !entity.isValid());
        return new ArrayList<>(entities);
    }

    /**
     * Adds an entity to this world.
     */
    public <T extends Entity> T add(T entity) {
        entities.add(entity);
        return entity;
    }

    /**
     * Spawns a living entity; every type but ARMOR_STAND is a mob.
     */
    public LivingEntity spawn(Location location, EntityType type) {
        // Any type, PLAYER too, gives a mob here; Bukkit refuses types it cannot spawn.
        return add(type == EntityType.ARMOR_STAND ? new LivingEntity(type, location) : new Mob(type, location));
    }

    /**
     * Drops a copy of the stack as an item entity.
     */
    public Item dropItem(Location location, ItemStack stack) {
        return add(new Item(location, stack.clone()));
    }
}
