package com.beldaria.singularity_iteration.common.item.reactor;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

/**
 * A reactor condensator: stores heat up to its ceiling and is cooled again with redstone or lapis.
 * Only the members the condensator-repair recipe and the coolant injector use are here.
 */
public class mio_icif_condensator extends Item {
    private final int maxHeat;
    private final int absorption;
    private final int redstoneRepair;
    private final int lapisRepair;

    public mio_icif_condensator(Properties properties, int maxHeat, int absorption, int redstoneRepair, int lapisRepair) {
        super(properties.stacksTo(1));
        this.maxHeat = maxHeat;
        this.absorption = absorption;
        this.redstoneRepair = redstoneRepair;
        this.lapisRepair = lapisRepair;
    }

    public int getMaxHeatStorage() {
        return maxHeat;
    }

    public int getStoredHeat(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? 0 : data.copyTag().getInt("heat");
    }

    /** Stores the heat clamped to 0..the ceiling. */
    public void setStoredHeat(ItemStack stack, int heat) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag tag = data == null ? new CompoundTag() : data.copyTag();
        tag.putInt("heat", Math.max(0, Math.min(maxHeat, heat)));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /** The heat one repair item takes off: redstone or lapis by this condensator's figures, else 0. */
    public int getRepair(ItemStack material) {
        return material.is(Items.REDSTONE) ? redstoneRepair : material.is(Items.LAPIS_LAZULI) ? lapisRepair : 0;
    }
}
