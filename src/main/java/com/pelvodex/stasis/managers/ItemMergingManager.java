/*
 * Cuts down dropped-item entities: a repeating timer gathers each world's items and, for every
 * item with enough other items within a radius, folds identical stacks into it and removes the
 * absorbed entities. A base stack that would go over its maximum size is filled to the maximum,
 * and the overflow is dropped as new full or partial stacks at the base's location. Each merge is
 * reported to the performance tracker. The period is picked once per start, so it changes only
 * when the manager is restarted.
 */
package com.pelvodex.stasis.managers;

import com.pelvodex.stasis.Stasis;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages aggressive item merging
 *
 * Merges nearby items of the same type to reduce entity count.
 */
public class ItemMergingManager {

    private final Stasis plugin;
    private BukkitTask mergingTask;

    public ItemMergingManager(Stasis plugin) {
        this.plugin = plugin;
    }

    /**
     * Starts the item merging task
     */
    public void start() {
        if (mergingTask != null) {
            mergingTask.cancel();
        }

        // The interval is fixed here rather than inside the timer, so switching to or from
        // aggressive mode only applies after a stop and start, as TPSMonitor's restartManagers
        // does.
        int interval = plugin.getPerformanceTracker().isAggressiveMode() ?
                plugin.getConfigManager().getAggressiveItemMergeInterval() :
                plugin.getConfigManager().getItemMergeInterval();

        mergingTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            double radius = plugin.getConfigManager().getMergeRadius();
            int minItems = plugin.getConfigManager().getMinimumItems();

            for (World world : Bukkit.getWorlds()) {
                // A fresh list is built for each world, so items are never merged across worlds.
                List<Item> items = new ArrayList<>();

                // Collect all items in the world
                for (Entity entity : world.getEntities()) {
                    if (entity instanceof Item) {
                        items.add((Item) entity);
                    }
                }

                // Merge nearby items of the same type
                mergeItems(items, radius, minItems);
            }
        }, 0, interval);
    }

    /**
     * Stops the item merging task
     */
    public void stop() {
        if (mergingTask != null) {
            mergingTask.cancel();
            mergingTask = null;
        }
    }

    /**
     * Shuts down the item merging manager
     */
    public void shutdown() {
        stop();
    }

    /**
     * Merges nearby items of the same type
     */
    private void mergeItems(List<Item> items, double radius, int minItems) {
        // Holds items already absorbed or used as a merge base during this run, so each item is
        // handled at most once per run in either role.
        Set<Item> processed = new HashSet<>();
        int mergeCount = 0;

        for (Item item : items) {
            // isValid is false for items removed earlier in this run, for example ones already
            // absorbed or picked up.
            if (processed.contains(item) || !item.isValid()) {
                continue;
            }

            ItemStack stack = item.getItemStack();
            List<Item> nearby = getNearbyItems(item, items, radius);

            // The minimum is compared against every other valid item within the radius, whatever
            // its type, before the identical-stack filter is applied.
            if (nearby.size() < minItems) {
                continue;
            }

            // Calculate total amount
            int totalAmount = stack.getAmount();
            // Starts from the base stack's own amount; identical neighbours not yet processed are
            // added to it and queued for removal.
            List<Item> toMerge = new ArrayList<>();

            for (Item nearbyItem : nearby) {
                if (processed.contains(nearbyItem) || nearbyItem.equals(item)) {
                    continue;
                }

                ItemStack nearbyStack = nearbyItem.getItemStack();
                // Only stacks with the same type and equal meta are combined, so a renamed or
                // enchanted item never merges into a plain one.
                if (areItemsIdentical(stack, nearbyStack)) {
                    totalAmount += nearbyStack.getAmount();
                    toMerge.add(nearbyItem);
                }
            }

            if (!toMerge.isEmpty()) {
                // Cap at max stack size for base item
                int maxStackSize = stack.getMaxStackSize();
                int remaining = totalAmount;

                // Set first item to max possible
                if (remaining > maxStackSize) {
                    stack.setAmount(maxStackSize);
                    remaining -= maxStackSize;
                } else {
                    stack.setAmount(remaining);
                    remaining = 0;
                }

                // Writes the adjusted stack back to the base entity so it carries the new amount.
                item.setItemStack(stack);

                // Remove merged items
                for (Item mergedItem : toMerge) {
                    mergedItem.remove();
                    processed.add(mergedItem);
                }

                // If there's still remaining amount, drop it as new item(s)
                while (remaining > 0) {
                    // The overflow is dropped in pieces no bigger than the maximum stack size,
                    // each cloned from the base so it keeps the same type and meta.
                    int amount = Math.min(remaining, maxStackSize);
                    ItemStack newStack = stack.clone();
                    newStack.setAmount(amount);
                    // The new drops are not in this run's list, so they are only considered for
                    // merging on a later run.
                    item.getWorld().dropItem(item.getLocation(), newStack);
                    remaining -= amount;
                }

                // The tracker gets the number of entities removed; the base item is not counted.
                plugin.getPerformanceTracker().recordMerge(toMerge.size());
                mergeCount++;
                processed.add(item);

                if (plugin.getConfigManager().isDebugEnabled()) {
                    plugin.getLogger().info("Merged " + (toMerge.size() + 1) + " items into " +
                            ((totalAmount + maxStackSize - 1) / maxStackSize) + " stacks");
                }
            }
        }

        if (plugin.getConfigManager().isDebugEnabled() && mergeCount > 0) {
            plugin.getLogger().info("Item Merging: Performed " + mergeCount + " merge operations");
        }
    }

    /**
     * Gets nearby items within a radius
     */
    private List<Item> getNearbyItems(Item center, List<Item> allItems, double radius) {
        // Scans the whole world list for every base item, so the work grows with the square of the
        // number of items.
        List<Item> nearby = new ArrayList<>();

        for (Item item : allItems) {
            if (item.equals(center) || !item.isValid()) {
                continue;
            }

            if (!item.getWorld().equals(center.getWorld())) {
                continue;
            }

            double distance = item.getLocation().distance(center.getLocation());
            if (distance <= radius) {
                nearby.add(item);
            }
        }

        return nearby;
    }

    /**
     * Checks if two item stacks are identical (ignoring amount)
     */
    private boolean areItemsIdentical(ItemStack item1, ItemStack item2) {
        // Type is compared first; the meta is then compared with Objects.equals, so two stacks
        // that both have no meta also count as identical.
        if (item1.getType() != item2.getType()) {
            return false;
        }

        // Compare metadata (enchantments, names, lore, etc.)
        if (!Objects.equals(item1.getItemMeta(), item2.getItemMeta())) {
            return false;
        }

        return true;
    }
}
