package com.beldaria.singularity_iteration.common.item.lathe;

import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

/** Tooltip component carrying the blanks item stack to preview. */
public record LatheProfileTooltip(ItemStack stack) implements TooltipComponent {
}
