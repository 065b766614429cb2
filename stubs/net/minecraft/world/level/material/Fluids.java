// Stand-in for Minecraft's Fluids: the vanilla fluids the host needs (registered by Bootstrap).
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidType;

public final class Fluids {
    private Fluids() {}

    public static final Fluid EMPTY = new Fluid() {
        private final FluidType type = new FluidType(FluidType.Properties.create());
        @Override public FluidType getFluidType() { return type; }
    };
    public static final FlowingFluid FLOWING_WATER = new Water(false);
    public static final FlowingFluid WATER = new Water(true);
    public static final FlowingFluid FLOWING_LAVA = new Lava(false);
    public static final FlowingFluid LAVA = new Lava(true);

    /** Water: its source places the water block, and a water bucket holds it. */
    private static final class Water extends FlowingFluid {
        private static final FluidType TYPE = new FluidType(FluidType.Properties.create().canVaporize());
        private final boolean source;

        Water(boolean source) { this.source = source; }

        @Override public Fluid getSource() { return WATER; }
        @Override public Fluid getFlowing() { return FLOWING_WATER; }
        @Override public boolean isSource(FluidState state) { return source; }
        @Override public Item getBucket() { return Items.WATER_BUCKET; }
        /**
         * Flowing water gets the water block's default, source-level state here; Minecraft sets
         * the block's level from the fluid's amount.
         */
        @Override protected BlockState createLegacyBlock(FluidState state) { return Blocks.WATER.defaultBlockState(); }
        @Override public FluidType getFluidType() { return TYPE; }
    }

    /** Lava: a lava bucket holds it. */
    private static final class Lava extends FlowingFluid {
        private static final FluidType TYPE = new FluidType(FluidType.Properties.create());
        private final boolean source;

        Lava(boolean source) { this.source = source; }

        @Override public Fluid getSource() { return LAVA; }
        @Override public Fluid getFlowing() { return FLOWING_LAVA; }
        @Override public boolean isSource(FluidState state) { return source; }
        @Override public Item getBucket() { return Items.LAVA_BUCKET; }
        /**
         * As with water, flowing lava gives the default, source-level lava block, unlike
         * Minecraft.
         */
        @Override protected BlockState createLegacyBlock(FluidState state) { return Blocks.LAVA.defaultBlockState(); }
        @Override public FluidType getFluidType() { return TYPE; }
    }
}
