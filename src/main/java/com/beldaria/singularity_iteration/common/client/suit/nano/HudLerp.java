package com.beldaria.singularity_iteration.common.client.suit.nano;

/**
 * Shared display-smoothing for the FCS HUD's readouts.
 * <p>
 * Eases each SHOWN value toward the live one, interpolated at render rate:
 * <br>- a value <em>snaps</em> when it jumps by more than {@link #SNAP} of its scale in one
 *   step, so large changes show on the tick they happen; smoothing is only for drift;
 * <br>- otherwise it chases at {@link #RATE} per tick.
 */
final class HudLerp {
    /** Jumps larger than this fraction of the scale snap. */
    static final float SNAP = 0.15F;
    /**
     * Fraction of the remaining gap closed each tick; e.g. shown 50, target 60 gives 54.5 next
     * tick.
     */
    static final float RATE = 0.45F;

    private float prev = Float.NaN;
    private float now = Float.NaN;

    /** Advance one tick toward {@code target}. */
    void tick(float target, float scale) {
        // Scale is floored at 1 so a zero or tiny scale still gets a usable threshold; with scale
        // 100 a jump over 15 snaps.
        if (Float.isNaN(now) || Math.abs(target - now) > Math.max(1F, scale) * SNAP) {
            // Both ends set to the target so the interpolated draw shows no tween across the snap.
            now = prev = target;
            return;
        }
        this.prev = now;
        this.now = now + (target - now) * RATE;
        // Lands exactly on the target once the gap is under 0.02, so the ease does not creep
        // forever.
        if (Math.abs(target - now) < 0.02F) this.now = target;
    }

    /** The value to draw, interpolated across the partial tick. */
    float get(float partialTick, float fallback) {
        // NaN means no value since the last reset; the caller's fallback is drawn instead.
        return Float.isNaN(now) ? fallback : prev + (now - prev) * partialTick;
    }

    void reset() {
        now = prev = Float.NaN;
    }
}
