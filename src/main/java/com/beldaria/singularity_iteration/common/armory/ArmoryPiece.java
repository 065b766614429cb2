package com.beldaria.singularity_iteration.common.armory;

import net.minecraft.world.entity.EquipmentSlot;

/** One place of an Armory set: the four armour pieces and the two hands, each worn in its equipment slot. */
public enum ArmoryPiece {
    HEAD(EquipmentSlot.HEAD),
    CHEST(EquipmentSlot.CHEST),
    LEGS(EquipmentSlot.LEGS),
    FEET(EquipmentSlot.FEET),
    MAINHAND(EquipmentSlot.MAINHAND),
    OFFHAND(EquipmentSlot.OFFHAND);

    /**
     * Constant order sets the Armory's slot layout through ordinal. Reordering the constants
     * shifts stored pieces between slots in saved worlds.
     */
    public static final ArmoryPiece[] VALUES = values();
    /** The panel's columns, one per piece, in the order a set is shown. */
    public static final ArmoryPiece[] COLUMNS = VALUES;

    public final EquipmentSlot slot;

    ArmoryPiece(EquipmentSlot slot) {
        this.slot = slot;
    }

    /** Whether the piece is worn as armour rather than held. */
    public boolean isArmor() {
        // MAINHAND and OFFHAND have slot type HAND, so they answer false.
        return slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR;
    }
}
