package com.beldaria.singularity_iteration.core.api.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * An item the lathe turns: a profile of five positions, each the width still left there.
 */
public interface ILatheItem {
    /** The five positions' remaining widths, 1 to {@link #getWidth}. */
    int[] getCurrentState(ItemStack stack);

    /** The full width of an uncut position. */
    int getWidth(ItemStack stack);

    /** The texture the profile is drawn from. */
    ResourceLocation getTexture(ItemStack stack);

    /** How hard the material is; only a harder tool cuts it. */
    int getHardness(ItemStack stack);

    /**
     * A lathe tool: it cuts items softer than itself.
     */
    interface ILatheTool {
        /**
         * Compared with the item's hardness. The tool must be strictly harder, so equal hardness
         * does not cut.
         */
        int getHardness(ItemStack stack);
    }
}
