/*
 * Collects functions that each map an armour stack to the feature toggles it offers, keeping them
 * in registration order.
 */
package com.beldaria.singularity_iteration.core.prefab.item;

import com.beldaria.singularity_iteration.core.api.item.ArmorFeatureInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import net.minecraft.world.item.ItemStack;

/** The feature toggles an armour piece offers, gathered from the registered extensions. */
public final class ArmorFeatures {
    /**
     * The copy-on-write list lets registration run while other threads iterate, and each iteration
     * sees a fixed snapshot.
     */
    private static final List<Function<ItemStack, List<ArmorFeatureInfo>>> EXTENSIONS = new CopyOnWriteArrayList<>();

    private ArmorFeatures() {}

    public static void registerExtension(Function<ItemStack, List<ArmorFeatureInfo>> extension) {
        EXTENSIONS.add(extension);
    }
}
