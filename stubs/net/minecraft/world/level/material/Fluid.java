// Stand-in for Minecraft's Fluid: a kind of fluid, its default state, block, bucket and (NeoForge) fluid type.
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidType;

public abstract class Fluid {
    private final FluidState defaultState = new FluidState(this);

    public final FluidState defaultFluidState() { return defaultState; }

    public boolean isSource(FluidState state) { return false; }

    /** The same fluid, its source and flowing forms alike. */
    public boolean isSame(Fluid other) { return other == this; }

    public Item getBucket() { return Items.AIR; }

    protected BlockState createLegacyBlock(FluidState state) { return Blocks.AIR.defaultBlockState(); }

    public abstract FluidType getFluidType();

    @Override public String toString() {
        var id = net.minecraft.core.registries.BuiltInRegistries.FLUID.getKey(this);
        return id == null ? super.toString() : id.toString();
    }
}
