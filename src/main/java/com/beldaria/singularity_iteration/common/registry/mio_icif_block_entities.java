package com.beldaria.singularity_iteration.common.registry;

import com.beldaria.singularity_iteration.common.blockentity.batbox.mio_icif_cesu_entity;
import com.beldaria.singularity_iteration.common.blockentity.batbox.mio_icif_mfsu_entity;
import com.beldaria.singularity_iteration.common.blockentity.generator.mio_icif_creative_generator;
import com.beldaria.singularity_iteration.common.blockentity.mio_icif_wire;
import com.beldaria.singularity_iteration.common.blockentity.producer.IndustrialWorkbenchBlockEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's block entity types.
 */
@SuppressWarnings("DataFlowIssue")
public final class mio_icif_block_entities {
    private mio_icif_block_entities() {
    }

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "mio_icif");

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<mio_icif_creative_generator>> CREATIVE_GENERATOR_ENTITY_TYPE =
            BLOCK_ENTITIES.register("creative_generator", () -> BlockEntityType.Builder.of(
                    mio_icif_creative_generator::new, mio_icif_blocks.CREATIVE_GENERATOR.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<mio_icif_cesu_entity>> CESU =
            BLOCK_ENTITIES.register("cesu", () -> BlockEntityType.Builder.of(
                    mio_icif_cesu_entity::new, mio_icif_blocks.CESU.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<mio_icif_mfsu_entity>> MFSU =
            BLOCK_ENTITIES.register("mfsu", () -> BlockEntityType.Builder.of(
                    mio_icif_mfsu_entity::new, mio_icif_blocks.MFSU.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<mio_icif_wire>> WIRE =
            BLOCK_ENTITIES.register("wire", () -> BlockEntityType.Builder.of(
                    mio_icif_wire::new, mio_icif_blocks.COPPER_WIRE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<IndustrialWorkbenchBlockEntity>> INDUSTRIAL_WORKBENCH_ENTITY_TYPE =
            BLOCK_ENTITIES.register("industrial_workbench", () -> BlockEntityType.Builder.of(
                    IndustrialWorkbenchBlockEntity::new, mio_icif_blocks.INDUSTRIAL_WORKBENCH.get()).build(null));

    public static void register(IEventBus modBus) {
        BLOCK_ENTITIES.register(modBus);
    }
}
