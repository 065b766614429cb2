/*
 * Declares the mod's block entity types in one deferred register and exposes their fluid and item
 * handlers through NeoForge capabilities. Each type's supplier runs only when the registry fires.
 * It names the one block the type may sit on by calling get() on a holder from mio_icif_blocks,
 * which works because blocks are registered before block entity types. register must be called
 * once on the mod bus: it attaches the register and adds the capability listener. That listener,
 * capabilities, reads every type holder with get(), so it runs only after the types exist.
 */
package com.beldaria.singularity_iteration.common.registry;

import com.beldaria.singularity_iteration.common.blockentity.batbox.mio_icif_cesu_entity;
import com.beldaria.singularity_iteration.common.blockentity.batbox.mio_icif_mfsu_entity;
import com.beldaria.singularity_iteration.common.blockentity.build.mio_icif_adviron_tank_entity;
import com.beldaria.singularity_iteration.common.blockentity.build.mio_icif_bronze_tank_entity;
import com.beldaria.singularity_iteration.common.blockentity.build.mio_icif_iridium_tank_entity;
import com.beldaria.singularity_iteration.common.blockentity.build.mio_icif_iron_tank_entity;
import com.beldaria.singularity_iteration.common.blockentity.build.mio_icif_titanium_tank_entity;
import com.beldaria.singularity_iteration.common.blockentity.crop.mio_icif_crop_entity;
import com.beldaria.singularity_iteration.common.blockentity.generator.mio_icif_AdvancedSolarPanel;
import com.beldaria.singularity_iteration.common.blockentity.generator.mio_icif_advanced_semifluid_generator;
import com.beldaria.singularity_iteration.common.blockentity.generator.mio_icif_creative_generator;
import com.beldaria.singularity_iteration.common.blockentity.generator.mio_icif_diesel_generator;
import com.beldaria.singularity_iteration.common.blockentity.generator.mio_icif_nuclear_reactor_generator;
import com.beldaria.singularity_iteration.common.blockentity.mio_icif_wire;
import com.beldaria.singularity_iteration.common.blockentity.oilrig.mio_icif_oil_rig_base_entity;
import com.beldaria.singularity_iteration.common.blockentity.producer.mio_icif_chunk_loader;
import com.beldaria.singularity_iteration.common.blockentity.producer.IndustrialWorkbenchBlockEntity;
import com.beldaria.singularity_iteration.common.blockentity.producer.mio_icif_lapis_reactor_coolant_injector;
import com.beldaria.singularity_iteration.common.blockentity.producer.mio_icif_redstone_reactor_coolant_injector;
import com.beldaria.singularity_iteration.common.blockentity.reactor.mio_icif_reactor_chamber;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's block entity types.
 */
@SuppressWarnings("DataFlowIssue")
public final class mio_icif_block_entities {
    /**
     * The private constructor keeps this holder-only class from being instantiated.
     */
    private mio_icif_block_entities() {
    }

    /**
     * Every type below lives under the mio_icif namespace, so the id "cesu" becomes mio_icif:cesu.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "mio_icif");

    /**
     * build(null) supplies no data-fixer type. The class-level DataFlowIssue suppression silences
     * the nullability inspection on these null arguments.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<mio_icif_creative_generator>> CREATIVE_GENERATOR_ENTITY_TYPE =
            BLOCK_ENTITIES.register("creative_generator", () -> BlockEntityType.Builder.of(
                    mio_icif_creative_generator::new, mio_icif_blocks.CREATIVE_GENERATOR.get()).build(null));

    /**
     * The storage types name only their own block, so a CESU entity is valid on the CESU block and
     * nowhere else.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<mio_icif_cesu_entity>> CESU =
            BLOCK_ENTITIES.register("cesu", () -> BlockEntityType.Builder.of(
                    mio_icif_cesu_entity::new, mio_icif_blocks.CESU.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<mio_icif_mfsu_entity>> MFSU =
            BLOCK_ENTITIES.register("mfsu", () -> BlockEntityType.Builder.of(
                    mio_icif_mfsu_entity::new, mio_icif_blocks.MFSU.get()).build(null));

    /**
     * COPPER_WIRE is the only block named for the wire type, so a wire entity is valid only on
     * that block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<mio_icif_wire>> WIRE =
            BLOCK_ENTITIES.register("wire", () -> BlockEntityType.Builder.of(
                    mio_icif_wire::new, mio_icif_blocks.COPPER_WIRE.get()).build(null));

    /**
     * The field name ends in ENTITY_TYPE while the id is plain "advanced_solar_panel"; blocks
     * refer to the field.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<mio_icif_AdvancedSolarPanel>> ADVANCED_SOLAR_PANEL_ENTITY_TYPE =
            BLOCK_ENTITIES.register("advanced_solar_panel", () -> BlockEntityType.Builder.of(
                    mio_icif_AdvancedSolarPanel::new, mio_icif_blocks.ADVANCED_SOLAR_PANEL.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<mio_icif_diesel_generator>> DIESEL_GENERATOR_ENTITY_TYPE =
            BLOCK_ENTITIES.register("diesel_generator", () -> BlockEntityType.Builder.of(
                    mio_icif_diesel_generator::new, mio_icif_blocks.DIESEL_GENERATOR.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<mio_icif_advanced_semifluid_generator>> ADVANCED_SEMIFLUID_GENERATOR_ENTITY_TYPE =
            BLOCK_ENTITIES.register("advanced_semifluid_generator", () -> BlockEntityType.Builder.of(
                    mio_icif_advanced_semifluid_generator::new, mio_icif_blocks.ADVANCED_SEMIFLUID_GENERATOR.get()).build(null));

    /**
     * The five tank types follow one pattern: each is bound to its own tank block and offered as a
     * fluid handler in capabilities.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<mio_icif_bronze_tank_entity>> BRONZE_TANK =
            BLOCK_ENTITIES.register("bronze_tank", () -> BlockEntityType.Builder.of(
                    mio_icif_bronze_tank_entity::new, mio_icif_blocks.BRONZE_TANK.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<mio_icif_iron_tank_entity>> IRON_TANK =
            BLOCK_ENTITIES.register("iron_tank", () -> BlockEntityType.Builder.of(
                    mio_icif_iron_tank_entity::new, mio_icif_blocks.IRON_TANK.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<mio_icif_titanium_tank_entity>> TITANIUM_TANK =
            BLOCK_ENTITIES.register("titanium_tank", () -> BlockEntityType.Builder.of(
                    mio_icif_titanium_tank_entity::new, mio_icif_blocks.TITANIUM_TANK.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<mio_icif_adviron_tank_entity>> ADVIRON_TANK =
            BLOCK_ENTITIES.register("adviron_tank", () -> BlockEntityType.Builder.of(
                    mio_icif_adviron_tank_entity::new, mio_icif_blocks.ADVIRON_TANK.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<mio_icif_iridium_tank_entity>> IRIDIUM_TANK =
            BLOCK_ENTITIES.register("iridium_tank", () -> BlockEntityType.Builder.of(
                    mio_icif_iridium_tank_entity::new, mio_icif_blocks.IRIDIUM_TANK.get()).build(null));

    /**
     * The oil rig base type is not given any capability in capabilities.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<mio_icif_oil_rig_base_entity>> OIL_RIG_BASE =
            BLOCK_ENTITIES.register("oil_rig_base", () -> BlockEntityType.Builder.of(
                    mio_icif_oil_rig_base_entity::new, mio_icif_blocks.OIL_RIG_BASE.get()).build(null));

    /**
     * The chunk loader and workbench types are registered here but get no capabilities below.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<mio_icif_chunk_loader>> CHUNK_LOADER_ENTITY_TYPE =
            BLOCK_ENTITIES.register("chunk_loader", () -> BlockEntityType.Builder.of(
                    mio_icif_chunk_loader::new, mio_icif_blocks.CHUNK_LOADER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<IndustrialWorkbenchBlockEntity>> INDUSTRIAL_WORKBENCH_ENTITY_TYPE =
            BLOCK_ENTITIES.register("industrial_workbench", () -> BlockEntityType.Builder.of(
                    IndustrialWorkbenchBlockEntity::new, mio_icif_blocks.INDUSTRIAL_WORKBENCH.get()).build(null));

    /** Its id is the GeneratorOutput dial "nuclear_reactor_generator". */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<mio_icif_nuclear_reactor_generator>> NUCLEAR_REACTOR_GENERATOR =
            BLOCK_ENTITIES.register("nuclear_reactor_generator", () -> BlockEntityType.Builder.of(
                    mio_icif_nuclear_reactor_generator::new, mio_icif_blocks.NUCLEAR_REACTOR_GENERATOR.get()).build(null));

    /**
     * The chamber's item capability depends on a reactor link that is looked up when the
     * capability is queried (see capabilities).
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<mio_icif_reactor_chamber>> REACTOR_CHAMBER =
            BLOCK_ENTITIES.register("reactor_chamber", () -> BlockEntityType.Builder.of(
                    mio_icif_reactor_chamber::new, mio_icif_blocks.REACTOR_CHAMBER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<mio_icif_redstone_reactor_coolant_injector>> REDSTONE_REACTOR_COOLANT_INJECTOR =
            BLOCK_ENTITIES.register("redstone_reactor_coolant_injector", () -> BlockEntityType.Builder.of(
                    mio_icif_redstone_reactor_coolant_injector::new, mio_icif_blocks.REDSTONE_REACTOR_COOLANT_INJECTOR.get()).build(null));

    /**
     * The field REPLICATOR registers the id "replicator_elc", so in the world the type is
     * mio_icif:replicator_elc. The class is named with its full package because it is not
     * imported.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.beldaria.singularity_iteration.common.blockentity.producer.mio_icif_replicator_elc>> REPLICATOR =
            BLOCK_ENTITIES.register("replicator_elc", () -> BlockEntityType.Builder.of(
                    com.beldaria.singularity_iteration.common.blockentity.producer.mio_icif_replicator_elc::new, mio_icif_blocks.REPLICATOR_ELC.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<mio_icif_lapis_reactor_coolant_injector>> LAPIS_REACTOR_COOLANT_INJECTOR =
            BLOCK_ENTITIES.register("lapis_reactor_coolant_injector", () -> BlockEntityType.Builder.of(
                    mio_icif_lapis_reactor_coolant_injector::new, mio_icif_blocks.LAPIS_REACTOR_COOLANT_INJECTOR.get()).build(null));

    /**
     * The id is "crop" but its only valid block is CROP_STICK, so crop entities exist only on crop
     * stick blocks.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<mio_icif_crop_entity>> CROP_ENTITY_TYPE =
            BLOCK_ENTITIES.register("crop", () -> BlockEntityType.Builder.of(
                    mio_icif_crop_entity::new, mio_icif_blocks.CROP_STICK.get()).build(null));

    /**
     * Attaches the register so the holders bind, then adds capabilities as a mod-bus listener.
     * Without that listener none of the handlers below are offered.
     */
    public static void register(IEventBus modBus) {
        BLOCK_ENTITIES.register(modBus);
        modBus.addListener(mio_icif_block_entities::capabilities);
    }

    /**
     * The tanks offer their tank on every face; the reactor its components (a chamber those of its
     * reactor), the coolant injectors their input slots.
     */
    private static void capabilities(RegisterCapabilitiesEvent event) {
        // Each provider receives the block entity and the queried side. The tank providers ignore
        // the side, so the same tank answers on every face and for a null side.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, BRONZE_TANK.get(), (tank, side) -> tank.getTank());
        // The crop offers its water tank as its fluid handler, the same tank on all sides.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, CROP_ENTITY_TYPE.get(), (crop, side) -> crop.getWaterTank());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, IRON_TANK.get(), (tank, side) -> tank.getTank());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, TITANIUM_TANK.get(), (tank, side) -> tank.getTank());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ADVIRON_TANK.get(), (tank, side) -> tank.getTank());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, IRIDIUM_TANK.get(), (tank, side) -> tank.getTank());
        // The reactor also ignores the side and hands out one automation item handler for every
        // face.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, NUCLEAR_REACTOR_GENERATOR.get(),
                (reactor, side) -> reactor.getAutomationItemHandler());
        // The chamber looks up its reactor on each query, so it reports whatever link exists at
        // that moment instead of one stored at registration.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, REACTOR_CHAMBER.get(), (chamber, side) -> {
            mio_icif_nuclear_reactor_generator reactor = chamber.getConnectedReactor();
            // A null result means the chamber offers no item handler while it has no reactor.
            return reactor == null ? null : reactor.getAutomationItemHandler();
        });
        // The injectors pass the side on to getItemHandler, so their handler can differ from face
        // to face.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, REDSTONE_REACTOR_COOLANT_INJECTOR.get(),
                (injector, side) -> injector.getItemHandler(side));
        // The replicator gives a side-dependent item handler here, and in a separate registration
        // a side-independent fluid handler from getUuTank.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, REPLICATOR.get(), (replicator, side) -> replicator.getItemHandler(side));
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, REPLICATOR.get(), (replicator, side) -> replicator.getUuTank());
        // The lapis injector uses the same side-aware provider as the redstone one.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, LAPIS_REACTOR_COOLANT_INJECTOR.get(),
                (injector, side) -> injector.getItemHandler(side));
    }
}
