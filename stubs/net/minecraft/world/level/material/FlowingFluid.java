// Stand-in for Minecraft's FlowingFluid: a fluid with a source and a flowing form.
package net.minecraft.world.level.material;

public abstract class FlowingFluid extends Fluid {
    public abstract Fluid getSource();

    public abstract Fluid getFlowing();

    @Override
    public boolean isSame(Fluid other) { return other == getSource() || other == getFlowing(); }
}
