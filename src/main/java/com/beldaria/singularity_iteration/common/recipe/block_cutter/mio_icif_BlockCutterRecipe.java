/*
 * Defines a single-input recipe whose only addition to the base class's ingredient, count and
 * result is a hardness figure. Its serializer reads the recipe from JSON through a map codec and
 * syncs it to clients through a stream codec. Its type and serializer come from the block cutter
 * registry holders.
 */
package com.beldaria.singularity_iteration.common.recipe.block_cutter;

import com.beldaria.singularity_iteration.common.recipe.mio_icif_SingleItemRecipeInput;
import com.beldaria.singularity_iteration.core.prefab.recipe.AbstractSingleInputRecipe;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * A block cutter recipe: {@code count} input blocks sawn into the result by a blade at least {@code hardness} hard.
 */
public class mio_icif_BlockCutterRecipe extends AbstractSingleInputRecipe<mio_icif_SingleItemRecipeInput> {
    /**
     * At least 1 when decoded from JSON, since POSITIVE_INT rejects zero and negatives; the stream
     * decoder takes whatever value the server wrote.
     */
    private final int hardness;

    public mio_icif_BlockCutterRecipe(Ingredient ingredient, int count, ItemStack result, int hardness) {
        super(ingredient, count, result);
        this.hardness = hardness;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return mio_icif_BlockCutterRecipes.BLOCK_CUTTER_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return mio_icif_BlockCutterRecipes.BLOCK_CUTTER_TYPE.get();
    }

    public int getHardness() {
        return hardness;
    }

    public static class Serializer implements RecipeSerializer<mio_icif_BlockCutterRecipe> {
        /**
         * The fields map positionally onto the constructor (ingredient, count, result, hardness),
         * so a new field must go in the same place in both. Example: "hardness": 0 or a missing
         * hardness key makes the recipe fail to decode.
         */
        private static final MapCodec<mio_icif_BlockCutterRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                ingredientField(),
                countField(),
                resultField(),
                ExtraCodecs.POSITIVE_INT.fieldOf("hardness").forGetter(mio_icif_BlockCutterRecipe::getHardness)
        ).apply(instance, mio_icif_BlockCutterRecipe::new));

        /**
         * Encoder and decoder agree on the order ingredient, count, result, hardness. Count and
         * hardness travel as VarInts, so values below 128 take one byte each.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, mio_icif_BlockCutterRecipe> STREAM_CODEC = StreamCodec.of(
                (buf, recipe) -> {
                    Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.getIngredient());
                    buf.writeVarInt(recipe.getIngredientCount());
                    ItemStack.STREAM_CODEC.encode(buf, recipe.getResult());
                    buf.writeVarInt(recipe.getHardness());
                },
                buf -> new mio_icif_BlockCutterRecipe(Ingredient.CONTENTS_STREAM_CODEC.decode(buf),
                        buf.readVarInt(),
                        ItemStack.STREAM_CODEC.decode(buf),
                        buf.readVarInt()));

        @Override
        public MapCodec<mio_icif_BlockCutterRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, mio_icif_BlockCutterRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
