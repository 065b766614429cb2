package com.beldaria.singularity_iteration.core.prefab.item;

import com.beldaria.singularity_iteration.core.platform.neoforge.CoreDataComponents;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** The on/off state of an armour piece's feature toggles: every feature is on until the piece lists it as off. */
public final class ArmorFeatureState {
    private ArmorFeatureState() {}

    public static boolean isEnabled(ItemStack stack, String key) {
        List<String> off = stack.get(CoreDataComponents.ARMOR_FEATURES_OFF.get());
        // A piece with no list has never been toggled, so all its features are on; keys must match
        // exactly.
        return off == null || !off.contains(key);
    }
}
