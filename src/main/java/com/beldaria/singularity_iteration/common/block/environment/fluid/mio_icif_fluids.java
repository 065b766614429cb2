/*
 * Registers three fluids under the mio_icif namespace through four deferred registers: fluid
 * types, source and flowing fluids, liquid blocks, and buckets. Each source and flowing pair
 * shares one BaseFlowingFluid.Properties object, which ties together its type, both fluids and,
 * for diesel oil and biogas, its block and bucket. The entries refer to one another only inside
 * suppliers, which run when the registries fire, so the order of the fields matters only for the
 * Java forward-reference rules. Nothing exists until register(modBus) has attached all four
 * registers to the mod event bus.
 */
package com.beldaria.singularity_iteration.common.block.environment.fluid;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The mod's fluids: diesel oil and biogas (generator fuels, with their fluid blocks and buckets)
 * and UU matter.
 */
public final class mio_icif_fluids {
    private mio_icif_fluids() {
    }

    /**
     * All four registers share the same namespace, so the ids below are only unique within each
     * registry.
     */
    public static final DeferredRegister<FluidType> FLUID_TYPES = DeferredRegister.create(NeoForgeRegistries.FLUID_TYPES, "mio_icif");
    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(BuiltInRegistries.FLUID, "mio_icif");
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("mio_icif");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mio_icif");

    /**
     * Density and viscosity are FluidType properties; biogas is the only one of the three with a
     * negative density.
     */
    public static final DeferredHolder<FluidType, FluidType> DIESELOIL_TYPE =
            FLUID_TYPES.register("dieseloil", () -> new FluidType(FluidType.Properties.create().density(850).viscosity(3000)));
    public static final DeferredHolder<FluidType, FluidType> BIOGAS_TYPE =
            FLUID_TYPES.register("biogas", () -> new FluidType(FluidType.Properties.create().density(-800).viscosity(200)));
    public static final DeferredHolder<FluidType, FluidType> UUMATTER_TYPE =
            FLUID_TYPES.register("uumatter", () -> new FluidType(FluidType.Properties.create().density(3000).viscosity(6000)));

    /**
     * The mio_icif_fluids prefix lets these lambdas name properties declared further down, which a
     * simple name could not do. By the time the lambdas run during registration, those fields are
     * set.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> DIESELOIL =
            FLUIDS.register("dieseloil", () -> new BaseFlowingFluid.Source(mio_icif_fluids.DIESELOIL_PROPERTIES));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> DIESELOIL_FLOWING =
            FLUIDS.register("flowing_dieseloil", () -> new BaseFlowingFluid.Flowing(mio_icif_fluids.DIESELOIL_PROPERTIES));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> BIOGAS =
            FLUIDS.register("biogas", () -> new BaseFlowingFluid.Source(mio_icif_fluids.BIOGAS_PROPERTIES));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> BIOGAS_FLOWING =
            FLUIDS.register("flowing_biogas", () -> new BaseFlowingFluid.Flowing(mio_icif_fluids.BIOGAS_PROPERTIES));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> UUMATTER =
            FLUIDS.register("uumatter", () -> new BaseFlowingFluid.Source(mio_icif_fluids.UUMATTER_PROPERTIES));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> UUMATTER_FLOWING =
            FLUIDS.register("flowing_uumatter", () -> new BaseFlowingFluid.Flowing(mio_icif_fluids.UUMATTER_PROPERTIES));

    /**
     * Shared settings for the fluid blocks: they can be replaced, have no collision and no loot
     * table, and are marked as liquid.
     */
    private static BlockBehaviour.Properties liquid(MapColor color) {
        return BlockBehaviour.Properties.of().mapColor(color).replaceable().noCollission().strength(100.0F).noLootTable().liquid();
    }

    /**
     * DIESELOIL.get() resolves the source fluid only when the block is built during registration,
     * not when the class loads.
     */
    public static final DeferredBlock<LiquidBlock> DIESELOIL_BLOCK =
            BLOCKS.register("fluid/dieseloil", () -> new LiquidBlock(DIESELOIL.get(), liquid(MapColor.COLOR_BROWN)));
    public static final DeferredBlock<LiquidBlock> BIOGAS_BLOCK =
            BLOCKS.register("fluid/biogas", () -> new LiquidBlock(BIOGAS.get(), liquid(MapColor.COLOR_YELLOW)));

    /**
     * The bucket leaves an empty bucket behind when used in crafting, and stacks to one.
     */
    public static final DeferredItem<BucketItem> DIESELOIL_BUCKET =
            ITEMS.register("fluid/dieseloil_bucket", () -> new BucketItem(DIESELOIL.get(), new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1)));
    public static final DeferredItem<BucketItem> BIOGAS_BUCKET =
            ITEMS.register("fluid/biogas_bucket", () -> new BucketItem(BIOGAS.get(), new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1)));

    /**
     * Linking the bucket and the block here lets the flowing fluid find the block it places and
     * the bucket that picks up its source.
     */
    private static final BaseFlowingFluid.Properties DIESELOIL_PROPERTIES =
            new BaseFlowingFluid.Properties(DIESELOIL_TYPE, DIESELOIL, DIESELOIL_FLOWING).bucket(DIESELOIL_BUCKET).block(DIESELOIL_BLOCK);
    private static final BaseFlowingFluid.Properties BIOGAS_PROPERTIES =
            new BaseFlowingFluid.Properties(BIOGAS_TYPE, BIOGAS, BIOGAS_FLOWING).bucket(BIOGAS_BUCKET).block(BIOGAS_BLOCK);
    /** UU matter has no fluid block and no bucket; it is moved in cells and tanks. */
    private static final BaseFlowingFluid.Properties UUMATTER_PROPERTIES =
            new BaseFlowingFluid.Properties(UUMATTER_TYPE, UUMATTER, UUMATTER_FLOWING);

    /**
     * Call this once with the mod event bus; if it is skipped, none of the fields above ever
     * resolve.
     */
    public static void register(IEventBus modBus) {
        FLUID_TYPES.register(modBus);
        FLUIDS.register(modBus);
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
    }
}
