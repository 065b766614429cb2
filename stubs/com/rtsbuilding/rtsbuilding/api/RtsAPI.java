// Stand-in for RTS Building's RtsAPI: the entry to its placement and mining jobs.
package com.rtsbuilding.rtsbuilding.api;

public final class RtsAPI {
    private static final RtsAPI INSTANCE = new RtsAPI();
    private final RtsPlacementAPI placement = new RtsPlacementAPI();
    private final RtsMiningAPI mining = new RtsMiningAPI();

    private RtsAPI() {}

    public static RtsAPI get() { return INSTANCE; }

    public RtsPlacementAPI placement() { return placement; }

    public RtsMiningAPI mining() { return mining; }
}
