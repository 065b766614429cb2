/*
 * Defines the molecular transformer recipe, a single-input recipe with an EU cost, together with
 * its serializer. The cost is read from data as a positive int and stored as an int. getEuCost
 * widens it to long, and both codecs narrow it back to int when writing. Type and serializer are
 * looked up through the holders in mio_icif_MolecularTransformerRecipes.
 */
package com.beldaria.singularity_iteration.common.recipe.molecular_transformer;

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
 * A molecular transformer recipe: one input item turned into the result once {@code eu_cost} EU have been put in.
 */
public class mio_icif_MolecularTransformerRecipe extends AbstractSingleInputRecipe<mio_icif_SingleItemRecipeInput> {
    private final int euCost;

    public mio_icif_MolecularTransformerRecipe(Ingredient ingredient, ItemStack result, int euCost) {
        // The input count is fixed at 1, so neither codec carries a count field.
        super(ingredient, 1, result);
        this.euCost = euCost;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return mio_icif_MolecularTransformerRecipes.MOLECULAR_TRANSFORMER_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return mio_icif_MolecularTransformerRecipes.MOLECULAR_TRANSFORMER_TYPE.get();
    }

    /**
     * Returns the int field widened to long; a stored cost of 9000 comes back as 9000L.
     */
    public long getEuCost() {
        return euCost;
    }

    public static class Serializer implements RecipeSerializer<mio_icif_MolecularTransformerRecipe> {
        /**
         * apply gives the decoded ingredient, result and eu_cost to the constructor in that order,
         * which matches its parameters.
         */
        private static final MapCodec<mio_icif_MolecularTransformerRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                ingredientField(),
                resultField(),
                ExtraCodecs.POSITIVE_INT.fieldOf("eu_cost").forGetter(recipe -> (int) recipe.getEuCost())
        ).apply(instance, mio_icif_MolecularTransformerRecipe::new));

        private static final StreamCodec<RegistryFriendlyByteBuf, mio_icif_MolecularTransformerRecipe> STREAM_CODEC = StreamCodec.of(
                (buf, recipe) -> {
                    // The network order here is ingredient, result, then cost, which differs from
                    // the powder recipe's order. The reader below must follow it exactly.
                    Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.getIngredient());
                    ItemStack.STREAM_CODEC.encode(buf, recipe.getResult());
                    // The cost goes out as a VarInt: a cost of 9000 takes two bytes, and costs up
                    // to 127 take one.
                    buf.writeVarInt((int) recipe.getEuCost());
                },
                buf -> new mio_icif_MolecularTransformerRecipe(Ingredient.CONTENTS_STREAM_CODEC.decode(buf),
                        ItemStack.STREAM_CODEC.decode(buf),
                        buf.readVarInt()));

        @Override
        public MapCodec<mio_icif_MolecularTransformerRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, mio_icif_MolecularTransformerRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
