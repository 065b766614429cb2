/*
 * Defines an item that adds nothing beyond the base Item except a three-line tooltip built from
 * translation keys.
 */
package com.beldaria.singularity_iteration.common.suit.quantum;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;

/**
 * The Quantum Bay Expander item. It only carries a tooltip; it stacks to 16 and is of epic rarity.
 */
public final class QuantumBayItem extends Item {

    public QuantumBayItem(Properties properties) {
        // Setting the stack size and rarity after the caller's properties overrides any values
        // they set for these two.
        super(properties.stacksTo(16).rarity(Rarity.EPIC));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        // The two integers, both fixed at one, are passed as format arguments to the translated
        // description.
        tooltip.add(Component.translatable("item.mio_icif.module.item_quantum_bay_expander.desc",
                        1, 1)
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.mio_icif.module.item_quantum_bay_expander.slots")
                .withStyle(ChatFormatting.DARK_AQUA));
        // Lines are appended in order, so this hint sits below the description and slot lines.
        tooltip.add(Component.translatable("module.mio_icif.tooltip.station")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
