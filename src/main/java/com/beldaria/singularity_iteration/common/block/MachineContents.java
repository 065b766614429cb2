package com.beldaria.singularity_iteration.common.block;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Reads the items stored in a machine item's block entity data. Several common
 * inventory NBT layouts are probed; anything that can't be read as an item list
 * is ignored.
 */
public final class MachineContents {
    private MachineContents() {}

    /** Inventory NBT keys probed, in order. Each holds either an item list or a
     *  compound with an "Items" list. */
    static final String[] KEYS = {"inventory", "Inventory", "Items", "items", "ItemHandler"};

    /** Fallback registry lookup used when no server is running. */
    public static volatile Supplier<HolderLookup.Provider> clientLookup = () -> null;

    /** Does this machine item's block entity data hold a non-empty item list? */
    public static boolean has(ItemStack stack) {
        CustomData data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (data == null || data.isEmpty()) return false;
        // Only read, never changed, so the shared tag is not copied.
        CompoundTag tag = data.getUnsafe();
        for (String key : KEYS) {
            ListTag entries = list(tag.get(key));
            if (entries != null && !entries.isEmpty()) return true;
        }
        return false;
    }

    /** Recovers the stored contents as item stacks. Uses the given lookup when present,
     *  otherwise the server's or the client fallback; with neither, returns an empty list. */
    public static List<ItemStack> of(ItemStack machine, @Nullable HolderLookup.Provider lookup) {
        // The key check runs before any lookup, so data without items never touches the
        // registries.
        if (!has(machine)) return List.of();
        if (lookup == null) {
            lookup = lookup();
        }
        if (lookup == null) return List.of();

        CompoundTag tag = machine.get(DataComponents.BLOCK_ENTITY_DATA).getUnsafe();
        List<ItemStack> out = new ArrayList<>();
        for (String key : KEYS) {
            ListTag entries = list(tag.get(key));
            if (entries == null) continue;
            for (int i = 0; i < entries.size(); i++) {
                CompoundTag entry = entries.getCompound(i);
                // Entries may wrap the stack in an "Item" compound or be the stack itself.
                CompoundTag itemTag = entry.contains("Item", Tag.TAG_COMPOUND) ? entry.getCompound("Item") : entry;
                // Entries without a string id are skipped rather than parsed.
                if (!itemTag.contains("id", Tag.TAG_STRING)) continue;
                ItemStack stack = ItemStack.parseOptional(lookup, itemTag);
                // parseOptional yields an empty stack for unknown items, which are dropped here.
                if (!stack.isEmpty()) merge(out, stack);
            }
        }
        return out;
    }

    /** The item list under a key, either as a compound with an "Items" list or as the
     *  list itself; {@code null} if neither shape holds compounds. */
    @Nullable
    private static ListTag list(@Nullable Tag value) {
        if (value instanceof CompoundTag compound) {
            if (compound.contains("Items", Tag.TAG_LIST)) {
                // Asking for compound elements means a list of any other type comes back empty,
                // not null.
                return compound.getList("Items", Tag.TAG_COMPOUND);
            }
            return null;
        }
        // An empty list is accepted even though its element type is unset.
        if (value instanceof ListTag literal && (literal.isEmpty() || literal.getElementType() == Tag.TAG_COMPOUND)) {
            return literal;
        }
        return null;
    }

    /** Adds a stack, first topping up matching stacks, then appending the rest in
     *  stacks of at most the max stack size. */
    private static void merge(List<ItemStack> out, ItemStack incoming) {
        for (ItemStack existing : out) {
            // Stops once the incoming stack is fully absorbed into earlier stacks.
            if (incoming.isEmpty()) return;
            if (ItemStack.isSameItemSameComponents(existing, incoming)
                    && existing.getCount() < existing.getMaxStackSize()) {
                // Example: 50 existing, max 64, 30 incoming gives fit 14, leaving 16 to append.
                int fit = Math.min(incoming.getCount(), existing.getMaxStackSize() - existing.getCount());
                existing.grow(fit);
                incoming.shrink(fit);
            }
        }
        while (!incoming.isEmpty()) {
            // Each split takes at most a full stack, so 150 of a 64-max item becomes 64, 64, 22.
            out.add(incoming.split(incoming.getMaxStackSize()));
        }
    }

    /** Server registries first, then the client fallback; {@code null} if both are absent. */
    @Nullable
    private static HolderLookup.Provider lookup() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // A running server takes priority, so an integrated server wins over the client fallback.
        if (server != null) return server.registryAccess();
        return clientLookup.get();
    }
}
