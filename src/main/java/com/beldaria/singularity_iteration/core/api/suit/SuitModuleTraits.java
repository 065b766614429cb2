package com.beldaria.singularity_iteration.core.api.suit;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * A unit's lattice points ({@code 1..6}), the suit classes it allows, and its optional burst spec.
 */
public record SuitModuleTraits(int latticePoints, Set<SuitClass> classes,
                               @Nullable SuitBurstSpec burst) {

    public SuitModuleTraits {
        // Range is inclusive: 0 and 7 throw.
        if (latticePoints < 1 || latticePoints > 6) {
            throw new IllegalArgumentException("lattice points out of 1..6: " + latticePoints);
        }
        if (classes == null || classes.isEmpty()) {
            throw new IllegalArgumentException("a unit needs at least one suit class");
        }
        // EnumSet.copyOf fails on an empty plain set, so the emptiness check above must come
        // first. Set.copyOf then makes the result unmodifiable.
        classes = Set.copyOf(EnumSet.copyOf(classes));
    }

    /**
     * A unit a nano suit can carry.
     */
    public static SuitModuleTraits nano(int latticePoints, @Nullable SuitBurstSpec burst) {
        return new SuitModuleTraits(latticePoints, EnumSet.of(SuitClass.NANO), burst);
    }

    /**
     * A unit every suit class can carry.
     */
    public static SuitModuleTraits shared(int latticePoints) {
        // A shared unit never carries a burst. A burstable unit needs nano() or the full
        // constructor.
        return new SuitModuleTraits(latticePoints, EnumSet.allOf(SuitClass.class), null);
    }

    /**
     * One lattice point, quantum only, no burst.
     */
    public static final SuitModuleTraits QUANTUM_ONLY =
            new SuitModuleTraits(1, EnumSet.of(SuitClass.QUANTUM), null);

    /**
     * Whether the unit allows the given suit class.
     */
    public boolean allows(SuitClass clazz) {
        return classes.contains(clazz);
    }

    /**
     * Burst spec of a burstable unit, if any.
     */
    public @Nullable SuitBurstSpec burst() {
        return burst;
    }
}
