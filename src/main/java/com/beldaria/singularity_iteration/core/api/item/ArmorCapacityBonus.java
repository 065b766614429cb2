package com.beldaria.singularity_iteration.core.api.item;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.ToLongFunction;

import net.minecraft.world.item.ItemStack;

/** Extra EU capacity other parts of the mod (or addons) grant an electric armour piece. */
public final class ArmorCapacityBonus {
    /**
     * Copy-on-write, so sources can register while of() iterates.
     */
    private static final List<ToLongFunction<ItemStack>> BONUSES = new CopyOnWriteArrayList<>();

    private ArmorCapacityBonus() {}

    public static void register(ToLongFunction<ItemStack> bonus) {
        BONUSES.add(bonus);
    }

    /** The summed bonus of every registered source, never negative. */
    public static long of(ItemStack stack) {
        long total = 0L;
        // A negative bonus counts as 0, and with no sources the total is 0.
        for (ToLongFunction<ItemStack> bonus : BONUSES) total += Math.max(0L, bonus.applyAsLong(stack));
        return total;
    }
}
