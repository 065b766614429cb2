package com.beldaria.singularity_iteration.core.runtime.energy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Where and when machines blew up from an energy packet above their tier, per dimension, so
 * other features (reactor incident records) can name nearby blasts.
 */
public final class OverloadBlastLog {
    private OverloadBlastLog() {}

    /** Entries kept per dimension; the oldest go first. */
    private static final int KEEP = 256;

    public record Blast(int x, int y, int z, long gameTime) {}

    /**
     * Keyed by dimension name and kept for the run; the synchronized methods guard the map and its
     * lists.
     */
    private static final Map<String, List<Blast>> BLASTS = new HashMap<>();

    public static synchronized void record(String dimension, int x, int y, int z, long gameTime) {
        List<Blast> list = BLASTS.computeIfAbsent(dimension, k -> new ArrayList<>());
        list.add(new Blast(x, y, z, gameTime));
        // At most KEEP per dimension: the 257th blast drops the oldest.
        if (list.size() > KEEP) {
            list.removeFirst();
        }
    }

    /** Blasts within {@code radius} blocks (on each axis) at or after {@code since}, oldest first. */
    public static synchronized List<Blast> near(String dimension, int x, int y, int z, int radius, long since) {
        List<Blast> out = new ArrayList<>();
        for (Blast b : BLASTS.getOrDefault(dimension, List.of())) {
            // A box around the point, not a sphere; radius 0 means the same block, and since is
            // inclusive.
            if (b.gameTime() >= since && Math.abs(b.x() - x) <= radius && Math.abs(b.y() - y) <= radius
                    && Math.abs(b.z() - z) <= radius) {
                out.add(b);
            }
        }
        return out;
    }
}
