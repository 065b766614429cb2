package com.beldaria.singularity_iteration.core.api.item;

import net.minecraft.world.item.ItemStack;

/**
 * A seed bag: the plant it holds, the plant's traits and how far it has been scanned (4 shows all).
 */
public interface ICropSeedItem {
    String cropModId(ItemStack stack);

    String cropId(ItemStack stack);

    int cropGrowth(ItemStack stack);

    int cropGain(ItemStack stack);

    int cropResistance(ItemStack stack);

    /**
     * Levels below 4 hide part of the seed's data.
     */
    int cropScanLevel(ItemStack stack);

    void setCropScanLevel(ItemStack stack, int level);

    /**
     * Growth, gain and resistance are set together in one call.
     */
    void setCropTraits(ItemStack stack, int growth, int gain, int resistance);
}
