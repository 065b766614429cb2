/*
 * Declares the suit's deferred registers under the namespace "mio_icif" and creates their entries
 * in static initializers, which run in textual order. Two unit items per module type, for tier 1
 * and tier 2, go into UNITS. Each frame core's item goes into CORES. The station's block, item,
 * block entity type and menu type refer to one another through holders, so the suppliers only look
 * each other up when the registries fire. register attaches every register to the mod bus and then
 * runs SuitModules.bootstrap. unitItem resolves a type and tier to its registered item.
 */
package com.beldaria.singularity_iteration.common.suit;

import com.beldaria.singularity_iteration.common.armory.WingmanCommandState;
import com.beldaria.singularity_iteration.common.block.mio_icif_block_machine;
import com.beldaria.singularity_iteration.common.suit.core.FrameCore;
import com.beldaria.singularity_iteration.common.suit.core.FrameCoreItem;
import com.beldaria.singularity_iteration.common.suit.nano.LatticeDensifierItem;
import com.beldaria.singularity_iteration.common.suit.nano.NanoCoreState;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumBayItem;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumCoreState;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The suit's registers: a unit item per type and tier, the frame cores, the lattice densifier, the quantum bay expander and the
 * module station; the players' nano, quantum and wingman command attachments and the EMP stun.
 */
public final class SuitRegistry {
    private SuitRegistry() {}

    /**
     * Entries added here exist only after register(IEventBus) has attached this register to the
     * mod bus.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mio_icif");
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("mio_icif");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "mio_icif");
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(BuiltInRegistries.MENU, "mio_icif");
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "mio_icif");
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(BuiltInRegistries.MOB_EFFECT, "mio_icif");

    /** A player's nano core (reserve, heat, cooldowns, burst slots), saved with the player. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<NanoCoreState>> NANO_CORE = ATTACHMENTS.register("nano_core",
            () -> AttachmentType.builder(NanoCoreState::new).serialize(NanoCoreState.CODEC).build());
    /** A player's quantum core (coherence, actions, links). */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<QuantumCoreState>> QUANTUM_CORE = ATTACHMENTS.register("quantum_core",
            () -> AttachmentType.builder(QuantumCoreState::new).serialize(QuantumCoreState.CODEC).build());
    /** A commander's wingman command state (datalink, squad mode). */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<WingmanCommandState>> WINGMAN_COMMAND = ATTACHMENTS.register("wingman_command",
            () -> AttachmentType.builder(WingmanCommandState::new).serialize(WingmanCommandState.CODEC).build());

    /** The EMP burst's stun: a stunned mob cannot move. */
    public static final DeferredHolder<MobEffect, MobEffect> EMP_STUN = EFFECTS.register("emp_stun",
            () -> new MobEffect(MobEffectCategory.HARMFUL, 0x5AC8FA) {}.addAttributeModifier(Attributes.MOVEMENT_SPEED,
                    ResourceLocation.fromNamespaceAndPath("mio_icif", "emp_stun"), -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /** Unit items, tier 1 at {@code module/item_<id>}, tier 2 with {@code _mk2}. */
    private static final Map<SuitModuleType, DeferredItem<SuitModuleItem>[]> UNITS = new EnumMap<>(SuitModuleType.class);
    /**
     * Filled in the static block below with one entry per value in FrameCore.VALUES.
     */
    public static final Map<FrameCore, DeferredItem<FrameCoreItem>> CORES = new EnumMap<>(FrameCore.class);

    static {
        // ITEMS is declared above this block, so it is already assigned when these registrations
        // run.
        for (SuitModuleType type : SuitModuleType.values()) {
            // Java cannot create an array of a generic type, so a raw array is assigned, which is
            // an unchecked conversion.
            @SuppressWarnings("unchecked")
            DeferredItem<SuitModuleItem>[] tiers = new DeferredItem[SuitModules.MAX_TIER];
            // With MAX_TIER 2, MYOFIBER gets tiers[0] at "module/item_myofiber" and tiers[1] at
            // "module/item_myofiber_mk2".
            for (int tier = 1; tier <= SuitModules.MAX_TIER; tier++) {
                // The lambda needs an effectively final copy of the loop counter.
                int t = tier;
                tiers[tier - 1] = ITEMS.register("module/item_" + type.id() + (tier > 1 ? "_mk" + tier : ""),
                        () -> new SuitModuleItem(type, t, new Item.Properties()));
            }
            UNITS.put(type, tiers);
        }
        for (FrameCore core : FrameCore.VALUES) {
            // The registry path comes from the core's own itemPath.
            CORES.put(core, ITEMS.register(core.itemPath(),
                    () -> new FrameCoreItem(core, new Item.Properties())));
        }
    }

    /**
     * Field initializers run after the static block above, so the unit and core items are
     * registered before this one.
     */
    public static final DeferredItem<LatticeDensifierItem> LATTICE_DENSIFIER =
            ITEMS.register("module/item_nano_lattice_densifier", () -> new LatticeDensifierItem(new Item.Properties()));
    public static final DeferredItem<QuantumBayItem> QUANTUM_BAY_EXPANDER =
            ITEMS.register("module/item_quantum_bay_expander", () -> new QuantumBayItem(new Item.Properties()));

    /** The module station: installs units, frame cores and densifiers into suit pieces. */
    public static final DeferredBlock<mio_icif_block_machine<QuantumModStationBlockEntity>> STATION =
            BLOCKS.register("producer/block_quantum_mod_station", () -> new mio_icif_block_machine<>(
                    BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(3.0F, 6.0F).sound(SoundType.METAL),
                    SuitRegistry.STATION_ENTITY, QuantumModStationBlockEntity::serverTick));
    /**
     * A plain block item for the station, registered under the block's path.
     */
    public static final DeferredItem<BlockItem> STATION_ITEM = ITEMS.registerSimpleBlockItem(STATION);
    /**
     * The station block's supplier reads STATION_ENTITY, which is declared after it. That works
     * because suppliers run at registration, after every static field here is set. The built type
     * is valid only for the STATION block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<QuantumModStationBlockEntity>> STATION_ENTITY =
            BLOCK_ENTITIES.register("quantum_mod_station", () -> BlockEntityType.Builder.of(
                    QuantumModStationBlockEntity::new, STATION.get()).build(null));
    /**
     * QuantumModStationMenu::new resolves to the constructor taking a RegistryFriendlyByteBuf,
     * which is how the client builds its copy of the menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<QuantumModStationMenu>> STATION_MENU =
            MENUS.register("quantum_mod_station", () -> IMenuTypeExtension.create(QuantumModStationMenu::new));

    public static Item unitItem(SuitModuleType type) {
        // Defaults to the tier 1 item.
        return unitItem(type, 1);
    }

    /** The unit item of the tier, clamped to 1..MAX_TIER. */
    public static Item unitItem(SuitModuleType type, int tier) {
        // A tier of 0 clamps to 1 and gives index 0; a tier of 5 clamps to 2 and gives index 1.
        // get() only works after the items have been registered.
        return UNITS.get(type)[Math.max(1, Math.min(SuitModules.MAX_TIER, tier)) - 1].get();
    }

    /**
     * Called once with the mod's event bus; each deferred register must be attached before the
     * registry events fire.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        BLOCKS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
        ATTACHMENTS.register(modBus);
        EFFECTS.register(modBus);
        // Registers the capacity bonus that counts a piece's micro-capacitor; it runs after the
        // registers are attached.
        SuitModules.bootstrap();
    }
}
