/*
 * Recipe ingredient that accepts crop seed items by crop identity and gain range, not by item
 * type. test builds the mod:plant string from the seed's own accessors and checks the gain against
 * inclusive bounds, while getItems splits the same string back into one display seed. The codec
 * defaults the bounds to 0 and 31 and rejects values outside that range.
 */
package com.beldaria.singularity_iteration.common.recipe;

import com.beldaria.singularity_iteration.common.item.crop.CropSeedItem;
import com.beldaria.singularity_iteration.common.item.normal.mio_icif_normal;
import com.beldaria.singularity_iteration.core.api.item.ICropSeedItem;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.stream.Stream;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;
import net.neoforged.neoforge.common.crafting.IngredientType;

/**
 * 作物种子配方匹配器。
 *
 * <p>只看作物标识（{@code mod:plant}）与增益是否落在 {@code min_gain}..{@code max_gain} 范围内（0..31）。
 */
public record CropSeedIngredient(String plant, int minGain, int maxGain) implements ICustomIngredient {

    /**
     * Omitted bounds default to 0 and 31, so a recipe giving only plant accepts every gain.
     */
    public static final MapCodec<CropSeedIngredient> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.STRING.fieldOf("plant").forGetter(CropSeedIngredient::plant),
            Codec.intRange(0, 31).optionalFieldOf("min_gain", 0)
                    .forGetter(CropSeedIngredient::minGain),
            Codec.intRange(0, 31).optionalFieldOf("max_gain", 31)
                    .forGetter(CropSeedIngredient::maxGain)
    ).apply(instance, CropSeedIngredient::new));

    public static final IngredientType<CropSeedIngredient> TYPE = new IngredientType<>(CODEC);

    @Override
    public boolean test(ItemStack stack) {
        // Null, empty and non-seed stacks are all rejected before any seed accessor runs.
        if (stack == null || stack.isEmpty() || !(stack.getItem() instanceof ICropSeedItem seed)) {
            return false;
        }
        // Exact string match: a seed of mod a and crop b matches only plant "a:b".
        if (!(seed.cropModId(stack) + ":" + seed.cropId(stack)).equals(plant)) {
            return false;
        }
        int gain = seed.cropGain(stack);
        // Both bounds are inclusive: with min 4 and max 10, gains 4 and 10 pass and 11 fails.
        return gain >= minGain && gain <= maxGain;
    }

    /** 配方展示用的种子：指定作物、最低增益，扫描等级 4。 */
    @Override
    public Stream<ItemStack> getItems() {
        // No colon, or a colon at index 0, gives no display item; "a:b" splits into mod a and crop
        // b.
        int split = plant.indexOf(':');
        if (split <= 0) {
            return Stream.empty();
        }
        ItemStack display = CropSeedItem.createSeedStack(mio_icif_normal.CROP_SEED.get(),
                plant.substring(0, split), plant.substring(split + 1),
                1, minGain, 1);
        // Scan level 4 is set on the display stack only; test never looks at it.
        CropSeedItem.setScanLevel(display, 4);
        return Stream.of(display);
    }

    @Override
    public boolean isSimple() {
        // Not simple, so matching goes through test with the stack's data rather than item
        // identity alone.
        return false;
    }

    @Override
    public IngredientType<?> getType() {
        return TYPE;
    }

    @Override
    public Ingredient toVanilla() {
        return new Ingredient(this);
    }
}
