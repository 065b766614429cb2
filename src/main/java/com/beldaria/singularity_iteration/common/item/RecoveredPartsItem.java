/*
 * A single-stack item that stores other stacks in its CONTAINER data component. pack copies the
 * non-empty stacks into a new bundle, and contents reads them back as copies. use gives each
 * stored stack to the player's inventory and drops what doesn't fit. The tooltip lists up to eight
 * stored stacks through listContents.
 */
package com.beldaria.singularity_iteration.common.item;

import com.beldaria.singularity_iteration.common.item.normal.mio_icif_normal;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;

/**
 * A bundle of parts recovered from a machine: several stacks packed into one item, handed back to
 * the player's inventory when the bundle is used.
 */
public class RecoveredPartsItem extends Item {
    public RecoveredPartsItem(Properties properties) {
        // Stacking is forced to 1 whatever the passed properties say.
        super(properties.stacksTo(1));
    }

    /** One bundle holding copies of the given stacks. */
    public static ItemStack pack(List<ItemStack> parts) {
        ItemStack bundle = new ItemStack(mio_icif_normal.RECOVERED_PARTS.get());
        List<ItemStack> copies = new ArrayList<>();
        for (ItemStack part : parts) {
            // Empty stacks are skipped and the rest are copied, so later changes to the caller's
            // stacks don't alter the bundle.
            if (!part.isEmpty()) copies.add(part.copy());
        }
        bundle.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(copies));
        return bundle;
    }

    /** Lists up to {@code max} stacks, then how many more there are. */
    public static void listContents(List<ItemStack> parts, List<Component> tooltip, int max) {
        // For example, with 11 parts and a max of 8, eight entry lines are shown, followed by a
        // "more" line carrying 3.
        int shown = Math.min(max, parts.size());
        for (int i = 0; i < shown; i++) {
            ItemStack part = parts.get(i);
            tooltip.add(Component.translatable("tooltip.mio_icif.recovered_parts.entry", part.getCount(), part.getHoverName())
                    .withStyle(ChatFormatting.GRAY));
        }
        if (parts.size() > shown) {
            tooltip.add(Component.translatable("tooltip.mio_icif.recovered_parts.more", parts.size() - shown)
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    private static List<ItemStack> contents(ItemStack bundle) {
        List<ItemStack> parts = new ArrayList<>();
        // A bundle without the component reads as EMPTY, which gives an empty list.
        bundle.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).nonEmptyItemsCopy().forEach(parts::add);
        return parts;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack bundle = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            for (ItemStack part : contents(bundle)) {
                // When the inventory can't take the whole stack, what remains in part is dropped
                // at the player.
                if (!player.getInventory().add(part)) {
                    player.drop(part, false);
                }
            }
        }
        // Returning the empty stack replaces the held bundle on both sides. Only the server hands
        // out the contents.
        return InteractionResultHolder.sidedSuccess(ItemStack.EMPTY, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // At most 8 stored stacks are listed, and any beyond that are counted on the "more" line.
        listContents(contents(stack), tooltip, 8);
    }
}
