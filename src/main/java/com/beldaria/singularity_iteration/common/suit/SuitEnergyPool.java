package com.beldaria.singularity_iteration.common.suit;

import com.beldaria.singularity_iteration.core.api.MioIcifAPI;
import com.beldaria.singularity_iteration.core.api.item.EnergySaving;
import com.beldaria.singularity_iteration.core.api.item.IElectricArmorItem;
import com.beldaria.singularity_iteration.core.api.item.IItemAPI;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The suit pool treats a full, same-tier set of electric armour as one battery.
 * The item API still discharges one concrete stack at a time, so a pooled
 * payment is split proportionally across the worn pieces.
 */
public final class SuitEnergyPool {
    private SuitEnergyPool() {
    }

    public static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET
    };

    @Nullable
    public static ItemStack[] fullSet(LivingEntity entity) {
        // Returns the four stacks in ARMOR_SLOTS order, or null as soon as any slot is empty,
        // non-electric, or differs in tier.
        IItemAPI api = MioIcifAPI.instance().getItemAPI();
        ItemStack[] pieces = new ItemStack[ARMOR_SLOTS.length];
        int tier = -1;
        for (int index = 0; index < pieces.length; index++) {
            ItemStack stack = entity.getItemBySlot(ARMOR_SLOTS[index]);
            if (stack.isEmpty()
                    || !api.isElectricArmor(stack)
                    || !(stack.getItem() instanceof IElectricArmorItem armor)) {
                return null;
            }
            int pieceTier = armor.getArmorTier();
            // Tier 0 or below never pools; every piece after the first must match the first
            // piece's tier.
            if (pieceTier <= 0 || tier >= 0 && pieceTier != tier) {
                return null;
            }
            tier = pieceTier;
            pieces[index] = stack;
        }
        return pieces;
    }

    public static long stored(ItemStack[] pieces) {
        IItemAPI api = MioIcifAPI.instance().getItemAPI();
        long total = 0L;
        for (ItemStack piece : pieces) {
            // Negative charge readings count as zero, and the sum stops at Long.MAX_VALUE instead
            // of wrapping.
            total = saturatingAdd(total, Math.max(0L, api.getElectricArmorStored(piece)));
        }
        return total;
    }

    /**
     * Drains up to {@code amount} proportionally across the given pieces, capped
     * at their combined charge, and returns the energy actually discharged.
     * Remainders left by rounding are taken from the pieces in order.
     */
    public static long drain(ItemStack[] pieces, long amount) {
        if (amount <= 0L) {
            return 0L;
        }
        IItemAPI api = MioIcifAPI.instance().getItemAPI();
        long[] held = new long[pieces.length];
        long total = 0L;
        for (int index = 0; index < pieces.length; index++) {
            held[index] = Math.max(0L, api.getElectricArmorStored(pieces[index]));
            total = saturatingAdd(total, held[index]);
        }
        // With nothing stored, nothing is discharged, which also keeps total from being a zero
        // divisor below.
        if (total <= 0L) {
            return 0L;
        }

        long wanted = Math.min(amount, total);
        long paid = 0L;
        for (int index = 0; index < pieces.length; index++) {
            if (held[index] == 0L) {
                continue;
            }
            // Each piece's share is wanted * held / total, floored. Example: wanted 10 with held
            // 3, 3, 4 gives shares 3, 3, 4; wanted 5 gives 1, 1, 2 and leaves 1 for the remainder
            // pass. The product is formed in double so it cannot overflow a long.
            long share = (long) Math.floor((double) wanted * held[index] / total);
            // Clamp so a piece is never asked for more than it holds and the running total never
            // passes wanted.
            share = Math.min(share, Math.min(held[index], wanted - paid));
            if (share > 0L) {
                // The discharge may return less than asked, so held and paid track what was
                // actually taken.
                long taken = api.dischargeElectricArmor(pieces[index], share, false);
                held[index] -= taken;
                paid += taken;
            }
        }

        // Flooring the shares can leave a remainder; take it from the pieces
        // in slot order until the wanted amount is reached.
        for (int index = 0; index < pieces.length && paid < wanted; index++) {
            if (held[index] == 0L) {
                continue;
            }
            long taken = api.dischargeElectricArmor(pieces[index], Math.min(held[index], wanted - paid), false);
            held[index] -= taken;
            paid += taken;
        }
        return paid;
    }

    public static long available(LivingEntity entity, ItemStack consumer) {
        if (consumer.isEmpty()) {
            return 0L;
        }
        ItemStack[] set = fullSet(entity);
        // Pooling applies only when the consumer is the very stack worn in the set, compared by
        // identity.
        if (set != null && contains(set, consumer)) {
            return stored(set);
        }
        return Math.max(0L, MioIcifAPI.instance().getItemAPI().getElectricArmorStored(consumer));
    }

    public static long pay(LivingEntity entity, ItemStack consumer, long amount) {
        if (consumer.isEmpty() || amount <= 0L) {
            return 0L;
        }
        // The cost is the saving-discounted amount, so the return value counts discharged energy,
        // not the requested amount.
        long cost = EnergySaving.apply(consumer, amount);
        ItemStack[] set = fullSet(entity);
        if (set != null && contains(set, consumer)) {
            return drain(set, cost);
        }
        return MioIcifAPI.instance().getItemAPI().dischargeElectricArmor(consumer, cost, false);
    }

    public static long cost(ItemStack consumer, long amount) {
        return EnergySaving.maxCost(consumer, amount);
    }

    public static boolean canPay(LivingEntity entity, ItemStack consumer, long amount) {
        if (amount <= 0L) {
            return true;
        }
        // This check uses maxCost while the payment methods use apply, so the check and the charge
        // taken may differ.
        return !consumer.isEmpty() && available(entity, consumer) >= cost(consumer, amount);
    }

    /**
     * Checks that the full (saving-discounted) cost is available before spending
     * any charge, then spends it. Returns whether the whole cost was paid.
     */
    public static boolean payAll(LivingEntity entity, ItemStack consumer, long amount) {
        if (amount <= 0L) {
            return true;
        }
        if (consumer.isEmpty()) {
            return false;
        }
        long cost = EnergySaving.apply(consumer, amount);
        if (cost <= 0L) {
            return true;
        }
        IItemAPI api = MioIcifAPI.instance().getItemAPI();
        ItemStack[] set = fullSet(entity);
        boolean pooled = set != null && contains(set, consumer);
        long have = pooled ? stored(set) : Math.max(0L, api.getElectricArmorStored(consumer));
        // Checking first means an unaffordable cost leaves every piece untouched.
        if (have < cost) {
            return false;
        }
        long paid = pooled ? drain(set, cost) : api.dischargeElectricArmor(consumer, cost, false);
        return paid >= cost;
    }

    /**
     * Spends as much of the (saving-discounted) cost of {@code amount} as the
     * available charge covers and returns the part of {@code amount} that was
     * paid for, in [0, amount]. A full payment returns {@code amount}.
     */
    public static long payPart(LivingEntity entity, ItemStack consumer, long amount) {
        if (consumer.isEmpty() || amount <= 0L) {
            return 0L;
        }
        long cost = EnergySaving.apply(consumer, amount);
        if (cost <= 0L) {
            return amount;
        }
        ItemStack[] set = fullSet(entity);
        long paid = set != null && contains(set, consumer)
                ? drain(set, cost)
                : MioIcifAPI.instance().getItemAPI().dischargeElectricArmor(consumer, cost, false);
        if (paid >= cost) {
            return amount;
        }
        // Scale the requested magnitude by the fraction of the cost actually
        // covered. Floor so we never credit more than was really spent.
        return (long) Math.floor((double) amount * paid / cost);
    }

    private static boolean contains(ItemStack[] pieces, ItemStack stack) {
        for (ItemStack piece : pieces) {
            if (piece == stack) {
                return true;
            }
        }
        return false;
    }

    private static long saturatingAdd(long left, long right) {
        long sum = left + right;
        // A negative sum can only come from overflow, since both inputs are non-negative here.
        return sum < 0L ? Long.MAX_VALUE : sum;
    }
}
