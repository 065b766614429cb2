package com.beldaria.singularity_iteration.common.armory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The Armory Remote, the item a commander carries, and the lookup of the one a player carries. */
public final class ArmoryRemoteService {
    private ArmoryRemoteService() {
    }

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mio_icif");
    /**
     * stacksTo(1): each remote occupies a slot of its own.
     */
    public static final DeferredItem<Item> REMOTE = ITEMS.register("armory/item_armory_remote",
            () -> new Item(new Item.Properties().stacksTo(1)));

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }

    /** The remote the player carries (the inventory, hands included), or an empty stack. */
    public static ItemStack findRemote(ServerPlayer player) {
        // getContainerSize spans the main slots, armour and offhand. The first match wins, and the
        // stack returned is the slot's own, so edits to it change the player's item.
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (inventory.getItem(i).is(REMOTE.get())) {
                return inventory.getItem(i);
            }
        }
        return ItemStack.EMPTY;
    }
}
