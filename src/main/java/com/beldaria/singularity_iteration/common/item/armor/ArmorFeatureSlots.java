package com.beldaria.singularity_iteration.common.item.armor;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The armour slots by the names the feature and palette packets send. */
public final class ArmorFeatureSlots {
    private ArmorFeatureSlots() {}

    /** The piece worn in the named slot ("head", "chest", "legs", "feet"), or empty. */
    public static ItemStack stackById(Player player, String id) {
        // Only the four humanoid armour slots can match, so a hand or body slot name gives the
        // empty stack, as does an unknown id.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR && slot.getName().equals(id)) {
                return player.getItemBySlot(slot);
            }
        }
        return ItemStack.EMPTY;
    }
}
