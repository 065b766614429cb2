/*
 * Defines the powder recipe and its serializer. The recipe is a single-input recipe whose required
 * number of input items comes from data. The serializer reads the recipe from a data-pack map
 * codec and sends it to clients with a stream codec. The recipe finds its type and serializer
 * through the holders in mio_icif_PowderRecipes, so those registers must have fired before either
 * getter is called.
 */
package com.beldaria.singularity_iteration.common.recipe;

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
 * A powder (macerating) recipe: {@code count} input items ground into the result. The machine's time and power
 * are its own, not the recipe's.
 */
public class mio_icif_PowderRecipe extends AbstractSingleInputRecipe<mio_icif_SingleItemRecipeInput> {
    /**
     * The count handed to the base class is how many input items one run needs. The molecular
     * transformer and washer recipes fix this at 1; here it is read from data.
     */
    public mio_icif_PowderRecipe(Ingredient ingredient, int count, ItemStack result) {
        super(ingredient, count, result);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        // Reads the serializer from its deferred holder at call time. The holder only has a value
        // once the serializer register has fired on the mod bus.
        return mio_icif_PowderRecipes.POWDER_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return mio_icif_PowderRecipes.POWDER_TYPE.get();
    }

    public static class Serializer implements RecipeSerializer<mio_icif_PowderRecipe> {
        /**
         * apply passes the decoded values to mio_icif_PowderRecipe::new by position, so the group
         * order ingredient, count, result must match the constructor's parameter order.
         */
        private static final MapCodec<mio_icif_PowderRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                ingredientField(),
                countField(),
                resultField()
        ).apply(instance, mio_icif_PowderRecipe::new));

        private static final StreamCodec<RegistryFriendlyByteBuf, mio_icif_PowderRecipe> STREAM_CODEC = StreamCodec.of(
                (buf, recipe) -> {
                    // Writer and reader must keep the same order: ingredient, count, result. If
                    // one side is reordered, every later field is read from the wrong bytes.
                    Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.getIngredient());
                    // A VarInt stores values up to 127 in one byte, so a count of 4 costs a single
                    // byte on the wire.
                    buf.writeVarInt(recipe.getIngredientCount());
                    ItemStack.STREAM_CODEC.encode(buf, recipe.getResult());
                },
                buf -> new mio_icif_PowderRecipe(Ingredient.CONTENTS_STREAM_CODEC.decode(buf),
                        buf.readVarInt(),
                        ItemStack.STREAM_CODEC.decode(buf)));

        @Override
        public MapCodec<mio_icif_PowderRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, mio_icif_PowderRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
