/*
 * Registers the ejector block, its block item and its block entity type under the mio_icif
 * namespace, and exposes the entity's item and fluid handlers as block capabilities. register must
 * be called with the mod event bus; it attaches the three deferred registers and adds the
 * capability listener. The holders' get calls resolve only after registration has run.
 */
package com.beldaria.singularity_iteration.common.logistics;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class LogisticsRegistry {
    private LogisticsRegistry() {
    }

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("mio_icif");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mio_icif");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            "mio_icif");

    /**
     * Metal block with no occlusion; its item is registered under the same path, so block and item
     * share one id.
     */
    public static final DeferredBlock<EjectorPipeBlock> EJECTOR = BLOCKS.register("pipe/block_pipe_ejector",
            () -> new EjectorPipeBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(2.0F, 6.0F)
                    .sound(SoundType.METAL)
                    .noOcclusion()));

    public static final DeferredItem<BlockItem> EJECTOR_ITEM =
            ITEMS.register("pipe/block_pipe_ejector",
                    () -> new BlockItem(EJECTOR.get(), new Item.Properties()));

    /**
     * The type is bound only to the ejector block and built with a null data-fixer type; the
     * annotation silences the nullability warning on that argument.
     */
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EjectorPipeBlockEntity>> EJECTOR_ENTITY =
            BLOCK_ENTITIES.register("pipe_ejector",
                    () -> BlockEntityType.Builder.of(EjectorPipeBlockEntity::new, EJECTOR.get()).build(null));

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        // capabilities is listened for on the same mod bus as the registers.
        modBus.addListener(LogisticsRegistry::capabilities);
    }

    /**
     * Both lambdas defer to the block entity, so the front-face rule in itemCapability and
     * fluidCapability decides which sides get a handler.
     */
    private static void capabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, EJECTOR_ENTITY.get(),
                (blockEntity, side) -> blockEntity.itemCapability(side));
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, EJECTOR_ENTITY.get(),
                (blockEntity, side) -> blockEntity.fluidCapability(side));
    }
}
