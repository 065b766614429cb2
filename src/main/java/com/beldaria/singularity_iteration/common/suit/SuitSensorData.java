package com.beldaria.singularity_iteration.common.suit;

import java.util.ArrayList;
import java.util.List;

/**
 * What the suits' sensors last reported to this client: the barrier hits the server sent (a deflect pulse on a
 * wearer, with the direction it came from), each shown for {@link #HIT_MS} milliseconds.
 */
public final class SuitSensorData {
    private SuitSensorData() {}

    /** How long a hit shows. */
    public static final long HIT_MS = 600L;

    /** One hit on an entity's barrier: its direction, strength and the barrier's charge left (0..1). */
    public record Hit(long startMs, int entityId, float dx, float dy, float dz, float strength, float charge) {
        /** 0 when it lands, 1 once it has run out. */
        public float age(long nowMs) {
            // Uses the wall clock. For example, a hit started at 1000 ms has age 300 / 600 = 0.5
            // at 1300 ms.
            return (nowMs - startMs) / (float) HIT_MS;
        }
    }

    private static final List<Hit> HITS = new ArrayList<>();

    /** The hits still showing. */
    public static synchronized List<Hit> shieldHits() {
        // Expired hits are pruned only here. The copy lets callers iterate without holding the
        // lock while shieldHit adds more.
        long now = System.currentTimeMillis();
        HITS.removeIf(h -> h.age(now) >= 1F);
        return List.copyOf(HITS);
    }

    /** A deflect pulse the server reported on the entity, from the direction given; the sender gives no charge, so it reads full. */
    public static synchronized void shieldHit(int entityId, float dx, float dy, float dz) {
        HITS.add(new Hit(System.currentTimeMillis(), entityId, dx, dy, dz, 1F, 1F));
    }
}
