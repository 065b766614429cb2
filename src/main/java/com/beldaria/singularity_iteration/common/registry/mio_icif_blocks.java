/*
 * Registers the mod's blocks and their block items in two deferred registers under the mio_icif
 * namespace. Registry paths carry a folder prefix such as generator/ or build/. Most machines are
 * mio_icif_block_machine instances built from the shared machine() properties, the holder of their
 * block entity type and a static tick method. Those block entity types come from
 * mio_icif_block_entities, whose suppliers call back into the block holders here, so both classes
 * depend on registry order rather than on class-load order. Block items are declared after all the
 * blocks: machineItem gives machines a MachineBlockItem under the block's path, and the rest use
 * simple block items.
 */
package com.beldaria.singularity_iteration.common.registry;

import com.beldaria.singularity_iteration.common.block.MachineBlockItem;
import com.beldaria.singularity_iteration.common.block.batbox.mio_icif_block_energy_storage;
import com.beldaria.singularity_iteration.common.block.build.mio_icif_block_alloy_glass;
import com.beldaria.singularity_iteration.common.block.crop.mio_icif_block_crop_stick;
import com.beldaria.singularity_iteration.common.block.build.mio_icif_block_bronze;
import com.beldaria.singularity_iteration.common.block.build.mio_icif_block_irradiant_glass_pane;
import com.beldaria.singularity_iteration.common.block.build.mio_icif_block_rubber_sign;
import com.beldaria.singularity_iteration.common.block.build.mio_icif_block_rubber_trapdoor;
import com.beldaria.singularity_iteration.common.block.generator.mio_icif_Block_Nuclear_Reactor_Generator;
import com.beldaria.singularity_iteration.common.block.generator.mio_icif_block_creative_generator;
import com.beldaria.singularity_iteration.common.block.mio_icif_block_machine;
import com.beldaria.singularity_iteration.common.block.producer.mio_icif_block_chunk_loader;
import com.beldaria.singularity_iteration.common.block.producer.IndustrialWorkbenchBlock;
import com.beldaria.singularity_iteration.common.block.producer.mio_icif_block_reactor_coolant_injector;
import com.beldaria.singularity_iteration.common.block.reactor.mio_icif_Block_Reactor_Chamber;
import com.beldaria.singularity_iteration.common.block.wire.mio_icif_block_wire;
import com.beldaria.singularity_iteration.common.blockentity.batbox.mio_icif_cesu_entity;
import com.beldaria.singularity_iteration.common.blockentity.batbox.mio_icif_mfsu_entity;
import com.beldaria.singularity_iteration.common.blockentity.build.mio_icif_adviron_tank_entity;
import com.beldaria.singularity_iteration.common.blockentity.build.mio_icif_bronze_tank_entity;
import com.beldaria.singularity_iteration.common.blockentity.build.mio_icif_iridium_tank_entity;
import com.beldaria.singularity_iteration.common.blockentity.build.mio_icif_iron_tank_entity;
import com.beldaria.singularity_iteration.common.blockentity.build.mio_icif_titanium_tank_entity;
import com.beldaria.singularity_iteration.common.blockentity.generator.mio_icif_AdvancedSolarGenerator;
import com.beldaria.singularity_iteration.common.blockentity.generator.mio_icif_AdvancedSolarPanel;
import com.beldaria.singularity_iteration.common.blockentity.generator.mio_icif_advanced_semifluid_generator;
import com.beldaria.singularity_iteration.common.blockentity.generator.mio_icif_diesel_generator;
import com.beldaria.singularity_iteration.common.blockentity.generator.mio_icif_fluid_fuel_generator;
import com.beldaria.singularity_iteration.common.blockentity.oilrig.mio_icif_oil_rig_base_entity;
import com.beldaria.singularity_iteration.common.blockentity.producer.mio_icif_lapis_reactor_coolant_injector;
import com.beldaria.singularity_iteration.common.blockentity.producer.mio_icif_redstone_reactor_coolant_injector;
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
 * The mod's machine, energy and building blocks, with their block items; machines get a
 * {@link MachineBlockItem}.
 */
public final class mio_icif_blocks {
    /**
     * The private constructor keeps this holder-only class from being instantiated.
     */
    private mio_icif_blocks() {
    }

    /**
     * Both registers use the same namespace, so a block and an item registered under the same path
     * share one id, such as mio_icif:batbox/block_cesu.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("mio_icif");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mio_icif");

    /**
     * Builds a new Properties object on each call, so no two blocks share one mutable instance.
     * Hardness is 3 and blast resistance 6, with metal map colour and sound.
     */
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

    public static final DeferredBlock<mio_icif_block_machine<mio_icif_AdvancedSolarPanel>> ADVANCED_SOLAR_PANEL =
            BLOCKS.register("generator/block_advanced_solar_panel", () -> new mio_icif_block_machine<>(machine(),
                    mio_icif_block_entities.ADVANCED_SOLAR_PANEL_ENTITY_TYPE, mio_icif_AdvancedSolarGenerator::tick));

    public static final DeferredBlock<mio_icif_block_machine<mio_icif_diesel_generator>> DIESEL_GENERATOR =
            BLOCKS.register("generator/block_diesel_generator", () -> new mio_icif_block_machine<>(machine(),
                    mio_icif_block_entities.DIESEL_GENERATOR_ENTITY_TYPE, mio_icif_fluid_fuel_generator::tick));

    public static final DeferredBlock<mio_icif_block_machine<mio_icif_advanced_semifluid_generator>> ADVANCED_SEMIFLUID_GENERATOR =
            BLOCKS.register("generator/block_advanced_semifluid_generator", () -> new mio_icif_block_machine<>(machine(),
                    mio_icif_block_entities.ADVANCED_SEMIFLUID_GENERATOR_ENTITY_TYPE, mio_icif_fluid_fuel_generator::tick));

    public static final DeferredBlock<mio_icif_block_machine<mio_icif_bronze_tank_entity>> BRONZE_TANK =
            BLOCKS.register("build/block_bronze_tank", () -> new mio_icif_block_machine<>(machine(),
                    mio_icif_block_entities.BRONZE_TANK, mio_icif_bronze_tank_entity::tick));

    public static final DeferredBlock<mio_icif_block_machine<mio_icif_iron_tank_entity>> IRON_TANK =
            BLOCKS.register("build/block_iron_tank", () -> new mio_icif_block_machine<>(machine(),
                    mio_icif_block_entities.IRON_TANK, mio_icif_iron_tank_entity::tick));

    public static final DeferredBlock<mio_icif_block_machine<mio_icif_titanium_tank_entity>> TITANIUM_TANK =
            BLOCKS.register("build/block_titanium_tank", () -> new mio_icif_block_machine<>(machine(),
                    mio_icif_block_entities.TITANIUM_TANK, mio_icif_titanium_tank_entity::tick));

    public static final DeferredBlock<mio_icif_block_machine<mio_icif_adviron_tank_entity>> ADVIRON_TANK =
            BLOCKS.register("build/block_adviron_tank", () -> new mio_icif_block_machine<>(machine(),
                    mio_icif_block_entities.ADVIRON_TANK, mio_icif_adviron_tank_entity::tick));

    public static final DeferredBlock<mio_icif_block_machine<mio_icif_iridium_tank_entity>> IRIDIUM_TANK =
            BLOCKS.register("build/block_iridium_tank", () -> new mio_icif_block_machine<>(machine(),
                    mio_icif_block_entities.IRIDIUM_TANK, mio_icif_iridium_tank_entity::tick));

    public static final DeferredBlock<mio_icif_block_machine<mio_icif_oil_rig_base_entity>> OIL_RIG_BASE =
            BLOCKS.register("oilrig/block_oil_rig_base", () -> new mio_icif_block_machine<>(machine(),
                    mio_icif_block_entities.OIL_RIG_BASE, null));

    public static final DeferredBlock<mio_icif_block_chunk_loader> CHUNK_LOADER =
            BLOCKS.register("producer/block_chunk_loader", () -> new mio_icif_block_chunk_loader(machine()));

    public static final DeferredBlock<mio_icif_Block_Nuclear_Reactor_Generator> NUCLEAR_REACTOR_GENERATOR =
            BLOCKS.register("generator/block_nuclear_reactor_generator", () -> new mio_icif_Block_Nuclear_Reactor_Generator(machine()));

    public static final DeferredBlock<mio_icif_Block_Reactor_Chamber> REACTOR_CHAMBER =
            BLOCKS.register("reactor/block_reactor_chamber", () -> new mio_icif_Block_Reactor_Chamber(machine()));

    public static final DeferredBlock<mio_icif_block_reactor_coolant_injector<mio_icif_redstone_reactor_coolant_injector>> REDSTONE_REACTOR_COOLANT_INJECTOR =
            BLOCKS.register("producer/block_redstone_reactor_coolant_injector", () -> new mio_icif_block_reactor_coolant_injector<>(machine(),
                    mio_icif_block_entities.REDSTONE_REACTOR_COOLANT_INJECTOR));

    public static final DeferredBlock<com.beldaria.singularity_iteration.common.block.mio_icif_block_machine<com.beldaria.singularity_iteration.common.blockentity.producer.mio_icif_replicator_elc>> REPLICATOR_ELC =
            BLOCKS.register("producer/block_replicator_elc", () -> new com.beldaria.singularity_iteration.common.block.mio_icif_block_machine<>(machine(),
                    mio_icif_block_entities.REPLICATOR, com.beldaria.singularity_iteration.core.prefab.blockentity.AbstractProcessingMachineBlockEntity::tick));

    public static final DeferredBlock<mio_icif_block_reactor_coolant_injector<mio_icif_lapis_reactor_coolant_injector>> LAPIS_REACTOR_COOLANT_INJECTOR =
            BLOCKS.register("producer/block_lapis_reactor_coolant_injector", () -> new mio_icif_block_reactor_coolant_injector<>(machine(),
                    mio_icif_block_entities.LAPIS_REACTOR_COOLANT_INJECTOR));

    /** Machine hulls: crafting parts of the machines, and what a broken machine leaves (MachineSalvage). */
    public static final DeferredBlock<Block> MACHINE_HULL_BASIC =
            BLOCKS.register("build/block_machine_hull_basic", () -> new Block(machine()));

    /**
     * Like the basic hull, this is a plain Block with machine properties and no block entity.
     */
    public static final DeferredBlock<Block> MACHINE_HULL_ADVANCED =
            BLOCKS.register("build/block_machine_hull_advanced", () -> new Block(machine()));

    public static final DeferredBlock<mio_icif_block_bronze> BRONZE_BLOCK =
            BLOCKS.register("build/block_bronze", () -> new mio_icif_block_bronze(machine()));

    public static final DeferredBlock<mio_icif_block_alloy_glass> ALLOY_GLASS =
            BLOCKS.register("build/block_alloy_glass", () -> new mio_icif_block_alloy_glass(
                    BlockBehaviour.Properties.of().strength(5.0F, 180.0F).sound(SoundType.GLASS).noOcclusion()));

    public static final DeferredBlock<mio_icif_block_irradiant_glass_pane> IRRADIANT_GLASS_PANE =
            BLOCKS.register("build/block_irradiant_glass_pane", () -> new mio_icif_block_irradiant_glass_pane(
                    BlockBehaviour.Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion()));

    public static final DeferredBlock<mio_icif_block_rubber_sign> RUBBER_SIGN =
            BLOCKS.register("build/block_rubber_sign", () -> new mio_icif_block_rubber_sign());

    public static final DeferredBlock<mio_icif_block_rubber_trapdoor> RUBBER_TRAPDOOR =
            BLOCKS.register("build/block_rubber_trapdoor", () -> new mio_icif_block_rubber_trapdoor());

    /** The crafting workbench with storage and tool slots; JEI fills its grid. */
    public static final DeferredBlock<IndustrialWorkbenchBlock> INDUSTRIAL_WORKBENCH =
            BLOCKS.register("producer/block_industrial_workbench", () -> new IndustrialWorkbenchBlock(machine()));

    // The machines JEI shows as the catalysts of their recipe pages. Their machine code is not in
    // this part of the mod, so they are plain blocks here.
    public static final DeferredBlock<Block> COMPRESSOR_ELC = BLOCKS.register("producer/block_compressor_elc", () -> new Block(machine()));
    /**
     * Like the compressor, each of these catalyst blocks is a plain Block with machine properties
     * and no block entity, and gets a simple block item below.
     */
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

    public static final DeferredBlock<mio_icif_block_crop_stick> CROP_STICK = BLOCKS.register("crop/block_crop_stick",
            () -> new mio_icif_block_crop_stick(BlockBehaviour.Properties.of().noCollission().strength(0.0F).sound(SoundType.WOOD)));
    /**
     * Registers the item under the block's own path, so the item id matches the block id.
     * block.get() sits inside the supplier because items are registered after blocks.
     */
    private static DeferredItem<BlockItem> machineItem(DeferredBlock<?> block) {
        return ITEMS.register(block.getId().getPath(), () -> new MachineBlockItem(block.get(), new Item.Properties()));
    }

    /**
     * These fields must stay below the block fields. Static fields initialize top to bottom, and a
     * block holder still null here would make getId() throw a NullPointerException.
     */
    public static final DeferredItem<BlockItem> CREATIVE_GENERATOR_ITEM = machineItem(CREATIVE_GENERATOR);
    public static final DeferredItem<BlockItem> CESU_ITEM = machineItem(CESU);
    public static final DeferredItem<BlockItem> MFSU_ITEM = machineItem(MFSU);
    /**
     * The wire also goes through machineItem, so it gets a MachineBlockItem like the machines.
     */
    public static final DeferredItem<BlockItem> COPPER_WIRE_ITEM = machineItem(COPPER_WIRE);
    public static final DeferredItem<BlockItem> ADVANCED_SOLAR_PANEL_ITEM = machineItem(ADVANCED_SOLAR_PANEL);
    public static final DeferredItem<BlockItem> DIESEL_GENERATOR_ITEM = machineItem(DIESEL_GENERATOR);
    public static final DeferredItem<BlockItem> ADVANCED_SEMIFLUID_GENERATOR_ITEM = machineItem(ADVANCED_SEMIFLUID_GENERATOR);
    public static final DeferredItem<BlockItem> BRONZE_TANK_ITEM = machineItem(BRONZE_TANK);
    public static final DeferredItem<BlockItem> IRON_TANK_ITEM = machineItem(IRON_TANK);
    public static final DeferredItem<BlockItem> TITANIUM_TANK_ITEM = machineItem(TITANIUM_TANK);
    public static final DeferredItem<BlockItem> ADVIRON_TANK_ITEM = machineItem(ADVIRON_TANK);
    public static final DeferredItem<BlockItem> IRIDIUM_TANK_ITEM = machineItem(IRIDIUM_TANK);
    /**
     * The oil rig base, chunk loader, reactor parts and replicator all get a MachineBlockItem too.
     */
    public static final DeferredItem<BlockItem> OIL_RIG_BASE_ITEM = machineItem(OIL_RIG_BASE);
    public static final DeferredItem<BlockItem> CHUNK_LOADER_ITEM = machineItem(CHUNK_LOADER);
    public static final DeferredItem<BlockItem> NUCLEAR_REACTOR_GENERATOR_ITEM = machineItem(NUCLEAR_REACTOR_GENERATOR);
    public static final DeferredItem<BlockItem> REACTOR_CHAMBER_ITEM = machineItem(REACTOR_CHAMBER);
    public static final DeferredItem<BlockItem> REDSTONE_REACTOR_COOLANT_INJECTOR_ITEM = machineItem(REDSTONE_REACTOR_COOLANT_INJECTOR);
    public static final DeferredItem<BlockItem> LAPIS_REACTOR_COOLANT_INJECTOR_ITEM = machineItem(LAPIS_REACTOR_COOLANT_INJECTOR);
    public static final DeferredItem<BlockItem> REPLICATOR_ELC_ITEM = machineItem(REPLICATOR_ELC);
    /**
     * registerSimpleBlockItem creates a plain BlockItem with default properties under the block's
     * id, not a MachineBlockItem.
     */
    public static final DeferredItem<BlockItem> MACHINE_HULL_BASIC_ITEM = ITEMS.registerSimpleBlockItem(MACHINE_HULL_BASIC);
    public static final DeferredItem<BlockItem> MACHINE_HULL_ADVANCED_ITEM = ITEMS.registerSimpleBlockItem(MACHINE_HULL_ADVANCED);
    public static final DeferredItem<BlockItem> BRONZE_BLOCK_ITEM = ITEMS.registerSimpleBlockItem(BRONZE_BLOCK);
    public static final DeferredItem<BlockItem> ALLOY_GLASS_ITEM = ITEMS.registerSimpleBlockItem(ALLOY_GLASS);
    public static final DeferredItem<BlockItem> IRRADIANT_GLASS_PANE_ITEM = ITEMS.registerSimpleBlockItem(IRRADIANT_GLASS_PANE);
    public static final DeferredItem<BlockItem> RUBBER_SIGN_ITEM = ITEMS.registerSimpleBlockItem(RUBBER_SIGN);
    public static final DeferredItem<BlockItem> RUBBER_TRAPDOOR_ITEM = ITEMS.registerSimpleBlockItem(RUBBER_TRAPDOOR);
    /**
     * The workbench sits among the plain items but still goes through machineItem.
     */
    public static final DeferredItem<BlockItem> INDUSTRIAL_WORKBENCH_ITEM = machineItem(INDUSTRIAL_WORKBENCH);
    public static final DeferredItem<BlockItem> CROP_STICK_ITEM = ITEMS.registerSimpleBlockItem(CROP_STICK);
    /**
     * The catalyst blocks get plain block items, not MachineBlockItem.
     */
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

    /**
     * Both registers must be attached to the mod bus while the mod is being constructed. A holder
     * from a register that was never attached has no value when get() is called, including the
     * ones mio_icif_block_entities reads.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
    }
}
