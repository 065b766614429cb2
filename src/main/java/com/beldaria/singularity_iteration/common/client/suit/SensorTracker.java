package com.beldaria.singularity_iteration.common.client.suit;

import com.beldaria.singularity_iteration.common.suit.SuitModuleType;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/** What the suit's sensors see around the local player: the blast threats, while BLAST_WARNING runs. */
public final class SensorTracker {
    private SensorTracker() {}

    /** A live threat: seconds to blast (-1 untimed), blast radius, label and the countdown's full span in seconds. */
    public record Blast(Entity entity, float seconds, float radius, String label, float full) {
        /**
         * A seconds value of -1 marks an untimed threat; any value of 0 or more counts as timed.
         */
        public boolean timed() { return seconds >= 0; }
    }

    /**
     * Replaced whole each tick, never changed in place, so a list handed out by blasts() stays as
     * it was.
     */
    private static List<Blast> blasts = List.of();

    /** The threats of the last scan, timed ones soonest first, then untimed by distance. */
    public static List<Blast> blasts() { return blasts; }

    /** Per client tick: scan while the unit runs, else forget. */
    static void tick(Minecraft mc) {
        // Empty whenever there is no level or player or the unit is off, so stale threats never
        // outlive the scan.
        blasts = mc.level != null && mc.player != null && FcsState.active(SuitModuleType.BLAST_WARNING)
                ? BlastDetector.scan(mc.level, mc.player) : List.of();
    }
}
