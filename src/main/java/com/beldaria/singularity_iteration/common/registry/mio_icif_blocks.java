package com.beldaria.singularity_iteration.common.registry;

import com.beldaria.singularity_iteration.common.block.batbox.mio_icif_block_energy_storage;
import com.beldaria.singularity_iteration.common.block.generator.mio_icif_block_creative_generator;
import com.beldaria.singularity_iteration.common.block.producer.IndustrialWorkbenchBlock;
import com.beldaria.singularity_iteration.common.block.wire.mio_icif_block_wire;
import com.beldaria.singularity_iteration.common.blockentity.batbox.mio_icif_cesu_entity;
import com.beldaria.singularity_iteration.common.blockentity.batbox.mio_icif_mfsu_entity;
import com.beldaria.singularity_iteration.core.api.energy.storage.CableTier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's machine and energy blocks, with their block items.
 */
public final class mio_icif_blocks {
    private mio_icif_blocks() {
    }

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("mio_icif");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mio_icif");

    private static BlockBehaviour.Properties machine() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(3.0F, 6.0F).sound(SoundType.METAL);
    }

    public static final DeferredBlock<mio_icif_block_creative_generator> CREATIVE_GENERATOR =
            BLOCKS.register("generator/block_creative_generator", () -> new mio_icif_block_creative_generator(machine()));

    public static final DeferredBlock<mio_icif_block_energy_storage> CESU =
            BLOCKS.register("batbox/block_cesu", () -> new mio_icif_block_energy_storage(machine(), mio_icif_cesu_entity::new));

    public static final DeferredBlock<mio_icif_block_energy_storage> MFSU =
            BLOCKS.register("batbox/block_mfsu", () -> new mio_icif_block_energy_storage(machine(), mio_icif_mfsu_entity::new));

    /** Copper wire: MV, 0.2 EU lost per block per packet. */
    public static final DeferredBlock<mio_icif_block_wire> COPPER_WIRE =
            BLOCKS.register("wire/block_copper_wire", () -> new mio_icif_block_wire(
                    BlockBehaviour.Properties.of().strength(0.5F).sound(SoundType.WOOD).noOcclusion(), CableTier.MV, 200L));

    /** The crafting workbench with storage and tool slots; JEI fills its grid. */
    public static final DeferredBlock<IndustrialWorkbenchBlock> INDUSTRIAL_WORKBENCH =
            BLOCKS.register("producer/block_industrial_workbench", () -> new IndustrialWorkbenchBlock(machine()));

    // The machines JEI shows as the catalysts of their recipe pages. Their machine code is not in
    // this part of the mod, so they are plain blocks here.
    public static final DeferredBlock<Block> COMPRESSOR_ELC = BLOCKS.register("producer/block_compressor_elc", () -> new Block(machine()));
    public static final DeferredBlock<Block> METAL_FORMER = BLOCKS.register("producer/block_metal_former", () -> new Block(machine()));
    public static final DeferredBlock<Block> BLOCK_CUTTER = BLOCKS.register("producer/block_block_cutter", () -> new Block(machine()));
    public static final DeferredBlock<Block> POWDER_ELC = BLOCKS.register("producer/block_powder_elc", () -> new Block(machine()));
    public static final DeferredBlock<Block> EXTRACTOR_ELC = BLOCKS.register("producer/block_extractor_elc", () -> new Block(machine()));
    public static final DeferredBlock<Block> MOLECULAR_TRANSFORMER = BLOCKS.register("producer/block_molecular_transformer", () -> new Block(machine()));
    public static final DeferredBlock<Block> NEUTRON_POLYMERIZER = BLOCKS.register("producer/block_neutron_polymerizer", () -> new Block(machine()));
    public static final DeferredBlock<Block> CANNER_ELC = BLOCKS.register("producer/block_canner_elc", () -> new Block(machine()));
    public static final DeferredBlock<Block> FERMENTER_ELC = BLOCKS.register("producer/block_fermenter_elc", () -> new Block(machine()));
    public static final DeferredBlock<Block> WASHER_ELC = BLOCKS.register("producer/block_washer_elc", () -> new Block(machine()));
    public static final DeferredBlock<Block> BLAST_FURNACE = BLOCKS.register("producer/block_blast_furnace", () -> new Block(machine()));
    public static final DeferredBlock<Block> LATHE = BLOCKS.register("producer/block_lathe", () -> new Block(machine()));

    public static final DeferredItem<BlockItem> CREATIVE_GENERATOR_ITEM = ITEMS.registerSimpleBlockItem(CREATIVE_GENERATOR);
    public static final DeferredItem<BlockItem> CESU_ITEM = ITEMS.registerSimpleBlockItem(CESU);
    public static final DeferredItem<BlockItem> MFSU_ITEM = ITEMS.registerSimpleBlockItem(MFSU);
    public static final DeferredItem<BlockItem> COPPER_WIRE_ITEM = ITEMS.registerSimpleBlockItem(COPPER_WIRE);
    public static final DeferredItem<BlockItem> INDUSTRIAL_WORKBENCH_ITEM = ITEMS.registerSimpleBlockItem(INDUSTRIAL_WORKBENCH);
    public static final DeferredItem<BlockItem> COMPRESSOR_ELC_ITEM = ITEMS.registerSimpleBlockItem(COMPRESSOR_ELC);
    public static final DeferredItem<BlockItem> METAL_FORMER_ITEM = ITEMS.registerSimpleBlockItem(METAL_FORMER);
    public static final DeferredItem<BlockItem> BLOCK_CUTTER_ITEM = ITEMS.registerSimpleBlockItem(BLOCK_CUTTER);
    public static final DeferredItem<BlockItem> POWDER_ELC_ITEM = ITEMS.registerSimpleBlockItem(POWDER_ELC);
    public static final DeferredItem<BlockItem> EXTRACTOR_ELC_ITEM = ITEMS.registerSimpleBlockItem(EXTRACTOR_ELC);
    public static final DeferredItem<BlockItem> MOLECULAR_TRANSFORMER_ITEM = ITEMS.registerSimpleBlockItem(MOLECULAR_TRANSFORMER);
    public static final DeferredItem<BlockItem> NEUTRON_POLYMERIZER_ITEM = ITEMS.registerSimpleBlockItem(NEUTRON_POLYMERIZER);
    public static final DeferredItem<BlockItem> CANNER_ELC_ITEM = ITEMS.registerSimpleBlockItem(CANNER_ELC);
    public static final DeferredItem<BlockItem> FERMENTER_ELC_ITEM = ITEMS.registerSimpleBlockItem(FERMENTER_ELC);
    public static final DeferredItem<BlockItem> WASHER_ELC_ITEM = ITEMS.registerSimpleBlockItem(WASHER_ELC);
    public static final DeferredItem<BlockItem> BLAST_FURNACE_ITEM = ITEMS.registerSimpleBlockItem(BLAST_FURNACE);
    public static final DeferredItem<BlockItem> LATHE_ITEM = ITEMS.registerSimpleBlockItem(LATHE);

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
    }
}
