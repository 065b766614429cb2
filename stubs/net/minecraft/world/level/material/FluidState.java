// Stand-in for Minecraft's FluidState: the fluid at a position (a source in its default state).
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) { this.fluid = fluid; }

    public Fluid getType() { return fluid; }
    public boolean isEmpty() { return fluid == Fluids.EMPTY; }
    public boolean isSource() { return fluid.isSource(this); }

    /** Whether the fluid is in the tag, as the last data reload bound it. */
    public boolean is(net.minecraft.tags.TagKey<Fluid> tag) {
        return net.minecraft.core.registries.BuiltInRegistries.FLUID.getTag(tag)
                .map(set -> set.stream().anyMatch(holder -> holder.value() == fluid)).orElse(false);
    }
    public BlockState createLegacyBlock() { return fluid.createLegacyBlock(this); }
}
