package com.beldaria.singularity_iteration.core.api.item;

/** The charge law of drawn projectile weapons, shared by the ballistic solver and its learned profiles. */
public final class BallisticProfile {
    private BallisticProfile() {}

    /**
     * Launch speed fraction (0..1) after {@code useTicks} of draw on a weapon that reaches full
     * power at {@code fullDrawTicks}: the bow's law, f = t / full, power = (f² + 2f) / 3.
     */
    public static double drawPower(int useTicks, int fullDrawTicks) {
        // A full draw of zero or less counts as fully drawn. For example, half drawn gives f = 0.5
        // and power = 1.25 / 3 ≈ 0.42. Overdraw clamps to 1 and negative ticks to 0.
        double f = fullDrawTicks <= 0 ? 1.0 : (double) useTicks / fullDrawTicks;
        return Math.max(0.0, Math.min(1.0, (f * f + 2.0 * f) / 3.0));
    }
}
