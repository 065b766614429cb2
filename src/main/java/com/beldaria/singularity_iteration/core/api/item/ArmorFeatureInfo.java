package com.beldaria.singularity_iteration.core.api.item;

import net.minecraft.world.entity.EquipmentSlot;

/** One per-piece feature toggle an armour piece offers: its slot, its state key and its label. */
public record ArmorFeatureInfo(EquipmentSlot slot, String key, String langKey) {
}
