/*
 * Keeps a seed bag's plant identity and traits as a nested "Crop" compound inside the stack's
 * custom data and reads them back through the seed-item interface. Every getter and setter goes
 * through crop(), which copies the compound out, and write(), which merges it back under the root,
 * so other custom-data keys survive. plantFromMachine reads those values to look the plant up in
 * the registry, plants it on a crop entity and uses up one seed.
 */
package com.beldaria.singularity_iteration.common.item.crop;

import com.beldaria.singularity_iteration.common.blockentity.crop.mio_icif_crop_entity;
import com.beldaria.singularity_iteration.core.api.crop.IPlanter;
import com.beldaria.singularity_iteration.core.api.crop.PlantType;
import com.beldaria.singularity_iteration.core.api.item.ICropSeedItem;
import com.beldaria.singularity_iteration.core.runtime.crop.PlantRegistry;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * A seed bag: the plant and its growth, gain and resistance, with its scan level, kept in the stack's custom data
 * under "Crop". Bags of different plants or traits do not stack together.
 */
public class CropSeedItem extends Item implements ICropSeedItem {
    public CropSeedItem(Properties properties) {
        super(properties);
    }

    /**
     * A new bag starts at scan level 0; growth, gain and resistance are stored as given, with no
     * range check here.
     */
    public static ItemStack createSeedStack(Item item, String modId, String cropId, int growth, int gain, int resistance) {
        ItemStack stack = new ItemStack(item);
        CompoundTag crop = new CompoundTag();
        crop.putString("Mod", modId);
        crop.putString("Id", cropId);
        crop.putInt("Growth", growth);
        crop.putInt("Gain", gain);
        crop.putInt("Resistance", resistance);
        crop.putInt("Scan", 0);
        write(stack, crop);
        return stack;
    }

    /**
     * The value must be written back, because crop() returns a detached copy rather than the live
     * tag.
     */
    public static void setScanLevel(ItemStack stack, int level) {
        CompoundTag crop = crop(stack);
        crop.putInt("Scan", level);
        write(stack, crop);
    }

    /**
     * Plants one seed of the bag on an empty, non-crossing planter, as a machine does; false when the planter or
     * the seed can't take it.
     */
    public static boolean plantFromMachine(Level level, IPlanter planter, ItemStack stack) {
        // Returns false on the client, for any planter that is not this mod's crop entity, for one
        // already holding a plant or set as a crossing base, and for items without the seed
        // interface.
        if (level.isClientSide || !(planter instanceof mio_icif_crop_entity crop) || crop.getPlant() != null
                || crop.isHybridBase() || !(stack.getItem() instanceof ICropSeedItem seed)) {
            return false;
        }
        PlantType plant = PlantRegistry.instance.getPlant(seed.cropModId(stack), seed.cropId(stack));
        // An unknown pair of mod id and crop id returns false without using up the seed.
        if (plant == null) return false;
        crop.plant(plant, seed.cropGrowth(stack), seed.cropGain(stack), seed.cropResistance(stack), seed.cropScanLevel(stack));
        // Reached only once a plant was found and planted; each call takes exactly one seed.
        stack.shrink(1);
        return true;
    }

    private static CompoundTag crop(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // With no custom data this returns a fresh empty tag. With data but no "Crop" key,
        // getCompound gives an empty compound, so the getters read "" and 0.
        return data == null ? new CompoundTag() : data.copyTag().getCompound("Crop");
    }

    private static void write(ItemStack stack, CompoundTag crop) {
        // The root is copied and "Crop" is replaced in it, so unrelated keys on the stack are
        // kept.
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        root.put("Crop", crop);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }

    @Override public String cropModId(ItemStack stack) { return crop(stack).getString("Mod"); }
    @Override public String cropId(ItemStack stack) { return crop(stack).getString("Id"); }
    @Override public int cropGrowth(ItemStack stack) { return crop(stack).getInt("Growth"); }
    @Override public int cropGain(ItemStack stack) { return crop(stack).getInt("Gain"); }
    @Override public int cropResistance(ItemStack stack) { return crop(stack).getInt("Resistance"); }
    @Override public int cropScanLevel(ItemStack stack) { return crop(stack).getInt("Scan"); }
    @Override public void setCropScanLevel(ItemStack stack, int level) { setScanLevel(stack, level); }

    @Override
    public void setCropTraits(ItemStack stack, int growth, int gain, int resistance) {
        CompoundTag crop = crop(stack);
        crop.putInt("Growth", growth);
        crop.putInt("Gain", gain);
        crop.putInt("Resistance", resistance);
        write(stack, crop);
    }
}
