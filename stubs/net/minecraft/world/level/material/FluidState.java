// Stand-in for Minecraft's FluidState: a fluid as it stands in a block.
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) { this.fluid = fluid; }

    public Fluid getType() { return fluid; }
    public boolean isSource() { return fluid.isSource(this); }
    public boolean isEmpty() { return fluid == Fluids.EMPTY; }
}
