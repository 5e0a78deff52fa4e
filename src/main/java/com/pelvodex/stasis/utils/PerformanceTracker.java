/*
 * Keeps running statistics for the optimization features. Hibernation and culling counts go up and
 * down as callers add and remove entities, while merge counters only grow until reset. The
 * counters are atomics, so they can be updated without locking. The aggressive-mode flag and the
 * last TPS check time are plain fields. getStatsString formats everything into one line.
 */
package com.pelvodex.stasis.utils;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class PerformanceTracker {

    /**
     * Equals the current hibernated count only if every increment is matched by one decrement; an
     * unmatched decrement takes it below zero.
     */
    private final AtomicInteger hibernatedEntities = new AtomicInteger(0);
    private final AtomicInteger culledCollisions = new AtomicInteger(0);
    private final AtomicInteger mergeOperations = new AtomicInteger(0);
    private final AtomicLong totalItemsMerged = new AtomicLong(0);
    
    private boolean aggressiveMode = false;
    /**
     * Milliseconds since the epoch, set at construction, so the first check measures from when the
     * tracker was created.
     */
    private long lastTPSCheck = System.currentTimeMillis();

    // Hibernation tracking
    public void incrementHibernated() {
        hibernatedEntities.incrementAndGet();
    }

    public void decrementHibernated() {
        hibernatedEntities.decrementAndGet();
    }

    public int getHibernatedCount() {
        return hibernatedEntities.get();
    }

    // Collision culling tracking
    public void incrementCulled() {
        culledCollisions.incrementAndGet();
    }

    public void decrementCulled() {
        culledCollisions.decrementAndGet();
    }

    public int getCulledCount() {
        return culledCollisions.get();
    }

    // Item merging tracking
    public void recordMerge(int itemsReduced) {
        // Counts one operation and adds the items reduced; recordMerge(4) then recordMerge(2)
        // gives 2 operations and 6 items.
        mergeOperations.incrementAndGet();
        totalItemsMerged.addAndGet(itemsReduced);
    }

    public int getMergeOperations() {
        return mergeOperations.get();
    }

    public long getTotalItemsMerged() {
        return totalItemsMerged.get();
    }

    // Adaptive optimization
    public void setAggressiveMode(boolean aggressive) {
        this.aggressiveMode = aggressive;
    }

    public boolean isAggressiveMode() {
        return aggressiveMode;
    }

    public void updateTPSCheckTime() {
        this.lastTPSCheck = System.currentTimeMillis();
    }

    public long getLastTPSCheck() {
        return lastTPSCheck;
    }

    // Reset counters
    public void reset() {
        // Clears only the four counters; aggressive mode and the last TPS check time are kept.
        hibernatedEntities.set(0);
        culledCollisions.set(0);
        mergeOperations.set(0);
        totalItemsMerged.set(0);
    }

    public String getStatsString() {
        // %d takes both the int counts and the long item total.
        return String.format(
            "Hibernated: %d | Culled Collisions: %d | Merge Operations: %d | Items Merged: %d | Mode: %s",
            getHibernatedCount(),
            getCulledCount(),
            getMergeOperations(),
            getTotalItemsMerged(),
            isAggressiveMode() ? "AGGRESSIVE" : "NORMAL"
        );
    }
}
