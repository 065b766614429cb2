package com.beldaria.singularity_iteration.common.suit;

import com.beldaria.singularity_iteration.common.block.mio_icif_block_machine;
import com.beldaria.singularity_iteration.common.suit.core.FrameCore;
import com.beldaria.singularity_iteration.common.suit.core.FrameCoreItem;
import com.beldaria.singularity_iteration.common.suit.nano.LatticeDensifierItem;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The suit's registers: a unit item per type and tier, the frame cores, the lattice densifier and the module station. */
public final class SuitRegistry {
    private SuitRegistry() {}

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mio_icif");
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("mio_icif");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "mio_icif");
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(BuiltInRegistries.MENU, "mio_icif");

    /** Unit items, tier 1 at {@code module/item_<id>}, tier 2 with {@code _mk2}. */
    private static final Map<SuitModuleType, DeferredItem<SuitModuleItem>[]> UNITS = new EnumMap<>(SuitModuleType.class);
    public static final Map<FrameCore, DeferredItem<FrameCoreItem>> CORES = new EnumMap<>(FrameCore.class);

    static {
        for (SuitModuleType type : SuitModuleType.values()) {
            @SuppressWarnings("unchecked")
            DeferredItem<SuitModuleItem>[] tiers = new DeferredItem[SuitModules.MAX_TIER];
            for (int tier = 1; tier <= SuitModules.MAX_TIER; tier++) {
                int t = tier;
                tiers[tier - 1] = ITEMS.register("module/item_" + type.id() + (tier > 1 ? "_mk" + tier : ""),
                        () -> new SuitModuleItem(type, t, new Item.Properties()));
            }
            UNITS.put(type, tiers);
        }
        for (FrameCore core : FrameCore.VALUES) {
            CORES.put(core, ITEMS.register(core.itemPath(),
                    () -> new FrameCoreItem(core, new Item.Properties())));
        }
    }

    public static final DeferredItem<LatticeDensifierItem> LATTICE_DENSIFIER =
            ITEMS.register("module/item_nano_lattice_densifier", () -> new LatticeDensifierItem(new Item.Properties()));

    /** The module station: installs units, frame cores and densifiers into suit pieces. */
    public static final DeferredBlock<mio_icif_block_machine<QuantumModStationBlockEntity>> STATION =
            BLOCKS.register("producer/block_quantum_mod_station", () -> new mio_icif_block_machine<>(
                    BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(3.0F, 6.0F).sound(SoundType.METAL),
                    SuitRegistry.STATION_ENTITY, QuantumModStationBlockEntity::serverTick));
    public static final DeferredItem<BlockItem> STATION_ITEM = ITEMS.registerSimpleBlockItem(STATION);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<QuantumModStationBlockEntity>> STATION_ENTITY =
            BLOCK_ENTITIES.register("quantum_mod_station", () -> BlockEntityType.Builder.of(
                    QuantumModStationBlockEntity::new, STATION.get()).build(null));
    public static final DeferredHolder<MenuType<?>, MenuType<QuantumModStationMenu>> STATION_MENU =
            MENUS.register("quantum_mod_station", () -> IMenuTypeExtension.create(QuantumModStationMenu::new));

    public static Item unitItem(SuitModuleType type) {
        return unitItem(type, 1);
    }

    /** The unit item of the tier, clamped to 1..MAX_TIER. */
    public static Item unitItem(SuitModuleType type, int tier) {
        return UNITS.get(type)[Math.max(1, Math.min(SuitModules.MAX_TIER, tier)) - 1].get();
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        BLOCKS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
        SuitModules.bootstrap();
    }
}
