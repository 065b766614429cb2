package com.beldaria.singularity_iteration.common.item.normal;

import com.beldaria.singularity_iteration.common.item.RecoveredPartsItem;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's plain items.
 */
public final class mio_icif_normal {
    private mio_icif_normal() {
    }

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mio_icif");

    public static final DeferredItem<mio_icif_bat> BAT = ITEMS.register("normal/bat", () -> new mio_icif_bat(new Item.Properties()));

    /** Stacks handed back by a machine item used in crafting, packed into one item. */
    public static final DeferredItem<RecoveredPartsItem> RECOVERED_PARTS = ITEMS.register("normal/recovered_parts",
            () -> new RecoveredPartsItem(new Item.Properties()));

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
