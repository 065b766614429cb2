/*
 * Folds values into one int by repeated 31 * hash + valueHash steps: start from START and pass
 * each returned hash into the next add call, so the same values in the same order give the same
 * result.
 */
package com.beldaria.singularity_iteration.common.suit;

import org.jetbrains.annotations.Nullable;

/** Small deterministic field hash built from successive values. */
public final class SyncHash {
    /**
     * A nonzero seed lets leading zeros still count: from 1, adding 0 then 5 gives 966, but 5
     * alone gives 36.
     */
    public static final int START = 1;

    private SyncHash() {
    }

    public static int add(int hash, boolean value) {
        return 31 * hash + Boolean.hashCode(value);
    }

    public static int add(int hash, int value) {
        return 31 * hash + Integer.hashCode(value);
    }

    public static int add(int hash, long value) {
        return 31 * hash + Long.hashCode(value);
    }

    public static int add(int hash, float value) {
        return 31 * hash + Float.hashCode(value);
    }

    public static int add(int hash, double value) {
        return 31 * hash + Double.hashCode(value);
    }

    /**
     * Null adds 0, the same as an int 0.
     */
    public static int add(int hash, @Nullable Object value) {
        return 31 * hash + (value == null ? 0 : value.hashCode());
    }
}
