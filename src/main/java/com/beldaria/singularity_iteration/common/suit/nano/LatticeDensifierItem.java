/*
 * Defines a rare ingredient item that stacks to 16, never shows the enchantment glint, and adds
 * two tooltip lines: a grey description whose translation arguments are both 2, then a dark grey
 * station note.
 */
package com.beldaria.singularity_iteration.common.suit.nano;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;

/** Station-only Nano Suite ingredient. */
public final class LatticeDensifierItem extends Item {
    public LatticeDensifierItem(Properties properties) {
        // Stack size 16 and RARE rarity are applied after whatever the caller set on the
        // properties, so they override those values.
        super(properties.stacksTo(16).rarity(Rarity.RARE));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
            TooltipFlag flag) {
        tooltip.add(Component.translatable("item.mio_icif.module.item_nano_lattice_densifier.desc",
                2, 2).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("module.mio_icif.tooltip.station")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Returning false keeps the glint off even when the stack carries enchantments.
        return false;
    }
}
