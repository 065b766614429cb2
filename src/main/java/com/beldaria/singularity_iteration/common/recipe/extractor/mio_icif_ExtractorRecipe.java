/*
 * Defines a single-input recipe that always consumes one item. The constructor fixes the base
 * class's count to 1, so neither the JSON form nor the network form carries a count. Its
 * serializer and type resolve through the extractor registry holders.
 */
package com.beldaria.singularity_iteration.common.recipe.extractor;

import com.beldaria.singularity_iteration.common.recipe.mio_icif_SingleItemRecipeInput;
import com.beldaria.singularity_iteration.core.prefab.recipe.AbstractSingleInputRecipe;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * An extractor recipe: one input item gives the result.
 */
public class mio_icif_ExtractorRecipe extends AbstractSingleInputRecipe<mio_icif_SingleItemRecipeInput> {
    public mio_icif_ExtractorRecipe(Ingredient ingredient, ItemStack result) {
        super(ingredient, 1, result);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return mio_icif_ExtractorRecipes.EXTRACTOR_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return mio_icif_ExtractorRecipes.EXTRACTOR_TYPE.get();
    }

    public static class Serializer implements RecipeSerializer<mio_icif_ExtractorRecipe> {
        /**
         * Only ingredient and result are read, so a count key in the data is ignored and the
         * recipe still uses a count of 1.
         */
        private static final MapCodec<mio_icif_ExtractorRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                ingredientField(),
                resultField()
        ).apply(instance, mio_icif_ExtractorRecipe::new));

        /**
         * The count is not sent because the decoder rebuilds it as 1 through the two-argument
         * constructor. A new field must be written and read at the same position on both sides.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, mio_icif_ExtractorRecipe> STREAM_CODEC = StreamCodec.of(
                (buf, recipe) -> {
                    Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.getIngredient());
                    ItemStack.STREAM_CODEC.encode(buf, recipe.getResult());
                },
                buf -> new mio_icif_ExtractorRecipe(Ingredient.CONTENTS_STREAM_CODEC.decode(buf),
                        ItemStack.STREAM_CODEC.decode(buf)));

        @Override
        public MapCodec<mio_icif_ExtractorRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, mio_icif_ExtractorRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
