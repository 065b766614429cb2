/*
 * Defines the ore washer recipe and its serializer. The recipe turns one input item into up to
 * three result stacks and records an amount of water. The primary stack goes to the base class as
 * its result; the secondary and tertiary stacks stay in this class and may be empty. The map codec
 * reads all five fields from data and fills in defaults for the optional ones. The stream codec
 * writes the same five fields in a fixed order for clients.
 */
package com.beldaria.singularity_iteration.common.recipe.washer;

import com.beldaria.singularity_iteration.common.recipe.mio_icif_SingleItemRecipeInput;
import com.beldaria.singularity_iteration.core.prefab.recipe.AbstractSingleInputRecipe;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * An ore washer recipe: one input item washed with {@code water} mB into a primary result and up to
 * two more. Each result's count is the count of its stack; an absent result counts 0.
 */
public class mio_icif_WasherRecipe extends AbstractSingleInputRecipe<mio_icif_SingleItemRecipeInput> {
    private final int waterAmount;
    private final ItemStack secondary;
    private final ItemStack tertiary;

    public mio_icif_WasherRecipe(Ingredient ingredient, int waterAmount, ItemStack primary, ItemStack secondary, ItemStack tertiary) {
        // Fixes the input count at 1 and passes the primary stack to the base class, so getResult
        // and getPrimaryResult refer to the same result.
        super(ingredient, 1, primary);
        this.waterAmount = waterAmount;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return mio_icif_WasherRecipes.WASHER_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return mio_icif_WasherRecipes.WASHER_TYPE.get();
    }

    public int getWaterAmount() {
        return waterAmount;
    }

    public ItemStack getPrimaryResult() {
        return getResult();
    }

    public int getPrimaryCount() {
        // Reads the count straight from the primary stack, so a primary of 3 items gives 3.
        return getResult().getCount();
    }

    public ItemStack getSecondaryResult() {
        // Returns a copy, so a caller that changes or shrinks the returned stack leaves the
        // recipe's secondary untouched.
        return secondary.copy();
    }

    public int getSecondaryCount() {
        // The count is read from the stored stack itself, not from a copy, so no stack is
        // allocated.
        return secondary.getCount();
    }

    public ItemStack getTertiaryResult() {
        // Copied for the same reason as the secondary result.
        return tertiary.copy();
    }

    public int getTertiaryCount() {
        return tertiary.getCount();
    }

    /** {@code ingredient}, optional {@code water} (0), {@code primary}, optional {@code secondary} and {@code tertiary}. */
    public static class Serializer implements RecipeSerializer<mio_icif_WasherRecipe> {
        /**
         * CODEC_NONEMPTY makes a recipe with an empty ingredient fail to load. The five group
         * entries must keep the constructor's parameter order, because apply passes them by
         * position.
         */
        private static final MapCodec<mio_icif_WasherRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(mio_icif_WasherRecipe::getIngredient),
                Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("water", 0).forGetter(mio_icif_WasherRecipe::getWaterAmount),
                ItemStack.CODEC.fieldOf("primary").forGetter(mio_icif_WasherRecipe::getPrimaryResult),
                ItemStack.OPTIONAL_CODEC.optionalFieldOf("secondary", ItemStack.EMPTY).forGetter(mio_icif_WasherRecipe::getSecondaryResult),
                ItemStack.OPTIONAL_CODEC.optionalFieldOf("tertiary", ItemStack.EMPTY).forGetter(mio_icif_WasherRecipe::getTertiaryResult)
        ).apply(instance, mio_icif_WasherRecipe::new));

        private static final StreamCodec<RegistryFriendlyByteBuf, mio_icif_WasherRecipe> STREAM_CODEC = StreamCodec.of(
                (buf, recipe) -> {
                    Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.getIngredient());
                    // The writer reads the private fields directly. It must keep the reader's
                    // order: ingredient, water, primary, secondary, tertiary.
                    buf.writeVarInt(recipe.waterAmount);
                    // The non-optional ItemStack.STREAM_CODEC refuses empty stacks, which matches
                    // the data rule for the primary. The secondary and tertiary use the optional
                    // stream codec so that empty stacks can travel too.
                    ItemStack.STREAM_CODEC.encode(buf, recipe.getResult());
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, recipe.secondary);
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, recipe.tertiary);
                },
                buf -> new mio_icif_WasherRecipe(Ingredient.CONTENTS_STREAM_CODEC.decode(buf), buf.readVarInt(),
                        ItemStack.STREAM_CODEC.decode(buf), ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                        ItemStack.OPTIONAL_STREAM_CODEC.decode(buf)));

        @Override
        public MapCodec<mio_icif_WasherRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, mio_icif_WasherRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
