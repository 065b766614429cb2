// Stand-in for Minecraft's ServerTickRateManager: the server's tick rate (ticks a second); the stand-in's ticks are run by its caller, so the rate paces nothing.
package net.minecraft.server;

public class ServerTickRateManager {
    private float tickrate = 20.0F;

    public float tickrate() { return tickrate; }
    public void setTickRate(float rate) { tickrate = Math.max(rate, 1.0F); }
}
