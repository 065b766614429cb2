/*
 * Holds fixed SuitBurstSpec tunings, one shared constant for each shipped burst, each built from
 * four arguments; of the five, only OPTICAL_CAMO passes true as the last argument.
 */
package com.beldaria.singularity_iteration.common.suit;

import com.beldaria.singularity_iteration.core.api.suit.SuitBurstSpec;

/** Default tunings for the shipped nano bursts. */
public final class NanoBurstDefaults {
    private NanoBurstDefaults() {}

    public static final SuitBurstSpec KINETIC_DASH = new SuitBurstSpec(20, 15, 40, false);
    public static final SuitBurstSpec EMP = new SuitBurstSpec(35, 40, 200, false);
    public static final SuitBurstSpec OPTICAL_CAMO = new SuitBurstSpec(6, 10, 60, true);
    public static final SuitBurstSpec RECON_CLOUD = new SuitBurstSpec(15, 10, 200, false);
    public static final SuitBurstSpec KINETIC_MESH = new SuitBurstSpec(25, 20, 300, false);
}
