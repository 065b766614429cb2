/*
 * Declares deferred registers under the mio_icif namespace for the blueprint builder and the
 * material interface: their blocks, block items, block entity types and the builder menu type. It
 * also binds their item-handler capabilities. The holders resolve only after register has attached
 * each deferred register to the mod bus, so register must run during mod setup, before any get()
 * is used.
 */
package com.beldaria.singularity_iteration.common.builder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The blueprint builder and the material interface: blocks, items, block entities, the builder's menu and payloads. */
public final class BuilderRegistry {
    private BuilderRegistry() {
    }

    /**
     * All four registers share the mio_icif namespace, so the ids below become
     * mio_icif:producer/... and mio_icif:blueprint_builder.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("mio_icif");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mio_icif");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            "mio_icif");
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(BuiltInRegistries.MENU, "mio_icif");

    /**
     * noOcclusion keeps the builder from hiding neighbouring faces, unlike the material interface
     * below.
     */
    public static final DeferredBlock<BlueprintBuilderBlock> BUILDER = BLOCKS.register("producer/block_blueprint_builder",
            () -> new BlueprintBuilderBlock(BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(3.0F, 6.0F)
                    .sound(SoundType.METAL).noOcclusion()));
    public static final DeferredBlock<MaterialInterfaceBlock> MATERIAL_INTERFACE = BLOCKS.register("producer/block_material_interface",
            () -> new MaterialInterfaceBlock(BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(3.0F, 6.0F)
                    .sound(SoundType.METAL)));

    /**
     * Each block item reuses its block's path. The supplier calls BUILDER.get() only when items
     * are registered, which comes after blocks.
     */
    public static final DeferredItem<BlockItem> BUILDER_ITEM = ITEMS.register("producer/block_blueprint_builder",
            () -> new BlockItem(BUILDER.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> MATERIAL_INTERFACE_ITEM = ITEMS.register("producer/block_material_interface",
            () -> new BlockItem(MATERIAL_INTERFACE.get(), new Item.Properties()));

    /**
     * build(null) passes no data-fixer type, which the suppression covers. Each type accepts
     * exactly one block.
     */
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BlueprintBuilderBlockEntity>> BUILDER_ENTITY =
            BLOCK_ENTITIES.register("blueprint_builder",
                    () -> BlockEntityType.Builder.of(BlueprintBuilderBlockEntity::new, BUILDER.get()).build(null));
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MaterialInterfaceBlockEntity>> MATERIAL_INTERFACE_ENTITY =
            BLOCK_ENTITIES.register("material_interface",
                    () -> BlockEntityType.Builder.of(MaterialInterfaceBlockEntity::new, MATERIAL_INTERFACE.get()).build(null));

    /**
     * IMenuTypeExtension.create hands the menu constructor the extra buffer the server writes when
     * it opens the menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<BlueprintBuilderMenu>> BUILDER_MENU =
            MENUS.register("blueprint_builder", () -> IMenuTypeExtension.create(BlueprintBuilderMenu::new));

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
        // Capabilities go through this event listener because they need the block entity types to
        // exist already.
        modBus.addListener(BuilderRegistry::capabilities);
    }

    private static void capabilities(RegisterCapabilitiesEvent event) {
        // The material interface offers the same handler on every side and ignores the side. The
        // builder lets its own getItemHandler choose per side.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, MATERIAL_INTERFACE_ENTITY.get(), (mi, side) -> mi.handler());
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BUILDER_ENTITY.get(), (builder, side) -> builder.getItemHandler(side));
    }
}
