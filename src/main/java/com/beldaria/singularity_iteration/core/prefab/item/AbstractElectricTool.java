package com.beldaria.singularity_iteration.core.prefab.item;

import com.beldaria.singularity_iteration.core.api.item.BatteryEnergy;
import com.beldaria.singularity_iteration.core.platform.neoforge.CoreDataComponents;

import java.util.Arrays;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * A hand-held tool that runs on EU kept in its stack ({@link CoreDataComponents#BATTERY_ENERGY}), charged up to
 * its capacity at its charge rate.
 */
public abstract class AbstractElectricTool extends Item {
    private final long maxEnergy;
    private final long chargeRate;

    protected AbstractElectricTool(Properties properties, long maxEnergy, long chargeRate) {
        // One tool per stack: the charge is a component of the stack, so a stack of several would
        // carry a single shared charge.
        super(properties.stacksTo(1));
        this.maxEnergy = maxEnergy;
        this.chargeRate = chargeRate;
    }

    public long getEnergy(ItemStack stack) {
        BatteryEnergy energy = stack.get(CoreDataComponents.BATTERY_ENERGY.get());
        // A stack without the component counts as empty, e.g. a freshly made tool.
        return energy == null ? 0L : energy.energy();
    }

    public long getMaxEnergy() {
        return maxEnergy;
    }

    /** EU a tick a battery or charger may put in. */
    public long getChargeRate() {
        return chargeRate;
    }

    public void addEnergy(ItemStack stack, long amount) {
        // Clamped to 0..maxEnergy, so a negative amount drains but never below zero and any
        // overcharge is dropped; e.g. 900 held, max 1000, +300 leaves 1000.
        stack.set(CoreDataComponents.BATTERY_ENERGY.get(),
                new BatteryEnergy(Math.clamp(getEnergy(stack) + amount, 0L, maxEnergy)));
    }

    /** Takes the whole amount, or nothing when the tool holds less. */
    public boolean consumeEnergy(ItemStack stack, long amount) {
        if (getEnergy(stack) < amount) return false;
        addEnergy(stack, -amount);
        return true;
    }

    /**
     * Reads the tool's inventory in its older layout, the custom data list "HandHeldItems" of {Slot, Item}, into
     * the array; slots it does not list are empty.
     */
    public static void loadHandHeldInventory(ItemStack tool, ItemStack[] inventory, HolderLookup.Provider registries) {
        // Cleared first, so slots the list does not name come back empty instead of keeping an
        // earlier load's stacks.
        Arrays.fill(inventory, ItemStack.EMPTY);
        // Without custom data or the list, the list is empty and every slot stays empty.
        ListTag items = tool.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag()
                .getList("HandHeldItems", Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag entry = items.getCompound(i);
            int slot = entry.getInt("Slot");
            // Slot numbers outside the array are skipped; when two entries share a slot, the later
            // one wins.
            if (slot >= 0 && slot < inventory.length) {
                // An entry that cannot be parsed leaves its slot empty.
                inventory[slot] = ItemStack.parse(registries, entry.getCompound("Item")).orElse(ItemStack.EMPTY);
            }
        }
    }
}
