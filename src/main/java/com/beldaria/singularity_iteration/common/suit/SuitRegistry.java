package com.beldaria.singularity_iteration.common.suit;

import com.beldaria.singularity_iteration.common.suit.core.FrameCore;
import com.beldaria.singularity_iteration.common.suit.core.FrameCoreItem;
import com.beldaria.singularity_iteration.common.suit.nano.LatticeDensifierItem;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The suit's registers: a unit item per type and tier, the frame cores and the lattice densifier. */
public final class SuitRegistry {
    private SuitRegistry() {}

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mio_icif");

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

    public static Item unitItem(SuitModuleType type) {
        return unitItem(type, 1);
    }

    /** The unit item of the tier, clamped to 1..MAX_TIER. */
    public static Item unitItem(SuitModuleType type, int tier) {
        return UNITS.get(type)[Math.max(1, Math.min(SuitModules.MAX_TIER, tier)) - 1].get();
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        SuitModules.bootstrap();
    }
}
