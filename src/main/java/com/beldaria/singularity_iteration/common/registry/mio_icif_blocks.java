package com.beldaria.singularity_iteration.common.registry;

import com.beldaria.singularity_iteration.common.block.batbox.mio_icif_block_energy_storage;
import com.beldaria.singularity_iteration.common.block.generator.mio_icif_block_creative_generator;
import com.beldaria.singularity_iteration.common.block.wire.mio_icif_block_wire;
import com.beldaria.singularity_iteration.common.blockentity.batbox.mio_icif_cesu_entity;
import com.beldaria.singularity_iteration.common.blockentity.batbox.mio_icif_mfsu_entity;
import com.beldaria.singularity_iteration.core.api.energy.storage.CableTier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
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

    public static final DeferredItem<BlockItem> CREATIVE_GENERATOR_ITEM = ITEMS.registerSimpleBlockItem(CREATIVE_GENERATOR);
    public static final DeferredItem<BlockItem> CESU_ITEM = ITEMS.registerSimpleBlockItem(CESU);
    public static final DeferredItem<BlockItem> MFSU_ITEM = ITEMS.registerSimpleBlockItem(MFSU);
    public static final DeferredItem<BlockItem> COPPER_WIRE_ITEM = ITEMS.registerSimpleBlockItem(COPPER_WIRE);

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
    }
}
