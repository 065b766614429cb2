package com.beldaria.singularity_iteration.common.item.normal;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class mio_icif_coin extends Item {

    public static final int MAX_STACK_SIZE = 99;

    public mio_icif_coin(Properties pProperties) {
        // The stack limit is set both through properties and by the override below, so both report
        // 99.
        super(pProperties.stacksTo(MAX_STACK_SIZE));
    }

    @Override
    public int getMaxStackSize(ItemStack stack) { return MAX_STACK_SIZE; }

}
