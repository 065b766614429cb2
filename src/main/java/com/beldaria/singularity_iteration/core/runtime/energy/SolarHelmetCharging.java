package com.beldaria.singularity_iteration.core.runtime.energy;

import com.beldaria.singularity_iteration.core.api.MioIcifAPI;
import com.beldaria.singularity_iteration.core.api.item.IBatteryItem;
import com.beldaria.singularity_iteration.core.api.item.IItemAPI;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A solar helmet's tick: the helmet takes what its panel makes, then passes up to its transfer limit of
 * its charge to the other worn electric armour and, when charging everything, to the batteries in
 * the inventory.
 */
public final class SolarHelmetCharging {
    private SolarHelmetCharging() {}

    public static void tick(ItemStack helmet, IBatteryItem battery, Level level, Player player, int rate, int transferLimit) {
        // Armour is charged before the inventory and uses up the same transfer limit.
        long budget = share(helmet, battery, player, rate, transferLimit);
        IItemAPI api = MioIcifAPI.instance().getItemAPI();
        for (ItemStack stack : player.getInventory().items) {
            // Stops once the transfer limit is spent.
            if (budget <= 0L) return;
            if (!api.isBattery(stack)) continue;
            long room = api.getBatteryCapacity(stack) - api.getBatteryStored(stack);
            // Capped by the battery's free space, the budget left and the helmet's charge; e.g.
            // room 500, budget 100, helmet 60 moves 60.
            long moved = Math.min(room, Math.min(budget, battery.getEnergy(helmet)));
            // A full battery, or a helmet with no charge, is skipped.
            if (moved <= 0L) continue;
            api.setBatteryEnergy(stack, api.getBatteryStored(stack) + moved);
            battery.setEnergy(helmet, battery.getEnergy(helmet) - moved);
            budget -= moved;
        }
    }

    public static void tickArmorOnly(ItemStack helmet, IBatteryItem battery, Level level, Player player, int rate, int transferLimit) {
        share(helmet, battery, player, rate, transferLimit);
    }

    /** Charges the helmet, then the other armour; returns what is left of the transfer limit. */
    private static long share(ItemStack helmet, IBatteryItem battery, Player player, int rate, int transferLimit) {
        // The panel's energy is capped at the helmet's maximum and does not use up the transfer
        // limit.
        if (rate > 0) battery.setEnergy(helmet, Math.min(battery.getMaxEnergy(helmet), battery.getEnergy(helmet) + rate));
        long budget = transferLimit;
        // The helmet's own slot is not listed, so it never passes charge to itself.
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack piece = player.getItemBySlot(slot);
            // Pieces that hold no charge are skipped; once the budget is 0, every remaining piece
            // is skipped too.
            if (budget <= 0L || !(piece.getItem() instanceof IBatteryItem other)) continue;
            long moved = Math.min(other.getMaxEnergy(piece) - other.getEnergy(piece), Math.min(budget, battery.getEnergy(helmet)));
            if (moved <= 0L) continue;
            other.setEnergy(piece, other.getEnergy(piece) + moved);
            battery.setEnergy(helmet, battery.getEnergy(helmet) - moved);
            budget -= moved;
        }
        return budget;
    }
}
