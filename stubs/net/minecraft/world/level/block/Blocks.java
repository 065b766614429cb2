// Stand-in for Minecraft's Blocks: the vanilla blocks the host needs.
package net.minecraft.world.level.block;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = new Block();
}
