/*
 * Defines a single-input recipe that adds a secondary output, a tick duration and a per-tick
 * compressed-air cost to the ingredient, count and result kept by its base class. Its nested
 * serializer reads the recipe from data-pack JSON through a map codec and sends it to clients
 * through a stream codec. Both the serializer and the type are reached through the holders of the
 * blast furnace registry class, so that class must be registered first.
 */
package com.beldaria.singularity_iteration.common.recipe.blast_furnace;

import com.beldaria.singularity_iteration.common.recipe.mio_icif_SingleItemRecipeInput;
import com.beldaria.singularity_iteration.core.prefab.recipe.AbstractSingleInputRecipe;
import com.mojang.serialization.Codec;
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
 * A blast furnace recipe: {@code count} input items smelted for {@code duration} ticks into the result and an
 * optional {@code secondary} (slag), using {@code air_cost_per_tick} of compressed air each tick (0: none).
 */
public class mio_icif_BlastFurnaceRecipe extends AbstractSingleInputRecipe<mio_icif_SingleItemRecipeInput> {
    /**
     * Holds ItemStack.EMPTY when the data names no secondary; both codecs below produce an empty
     * stack rather than null.
     */
    private final ItemStack secondaryResult;
    private final int duration;
    private final int airCostPerTick;

    public mio_icif_BlastFurnaceRecipe(Ingredient ingredient, int count, ItemStack result, ItemStack secondaryResult, int duration, int airCostPerTick) {
        super(ingredient, count, result);
        this.secondaryResult = secondaryResult;
        this.duration = duration;
        this.airCostPerTick = airCostPerTick;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return mio_icif_BlastFurnaceRecipes.BLAST_FURNACE_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return mio_icif_BlastFurnaceRecipes.BLAST_FURNACE_TYPE.get();
    }

    /**
     * Returns a copy, so a machine that inserts or shrinks the returned stack leaves the recipe's
     * own stack untouched.
     */
    public ItemStack getSecondaryResult() {
        return secondaryResult.copy();
    }

    public int getDuration() {
        return duration;
    }

    public int getAirCostPerTick() {
        return airCostPerTick;
    }

    public static class Serializer implements RecipeSerializer<mio_icif_BlastFurnaceRecipe> {
        /**
         * ingredientField, countField and resultField are inherited helpers for the fields shared
         * with other single-input recipes. The three fields after them must stay in constructor
         * order, because apply passes them positionally. Example: JSON with "duration": 200 and no
         * air_cost_per_tick decodes with an air cost of 0, while a duration of 0 fails to decode.
         */
        private static final MapCodec<mio_icif_BlastFurnaceRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                ingredientField(),
                countField(),
                resultField(),
                ItemStack.OPTIONAL_CODEC.optionalFieldOf("secondary", ItemStack.EMPTY).forGetter(mio_icif_BlastFurnaceRecipe::getSecondaryResult),
                ExtraCodecs.POSITIVE_INT.fieldOf("duration").forGetter(mio_icif_BlastFurnaceRecipe::getDuration),
                Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("air_cost_per_tick", 0).forGetter(mio_icif_BlastFurnaceRecipe::getAirCostPerTick)
        ).apply(instance, mio_icif_BlastFurnaceRecipe::new));

        /**
         * The decoder reads in exactly the order the encoder writes, relying on Java evaluating
         * constructor arguments left to right. Reordering one side without the other corrupts
         * every later field.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, mio_icif_BlastFurnaceRecipe> STREAM_CODEC = StreamCodec.of(
                (buf, recipe) -> {
                    Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.getIngredient());
                    buf.writeVarInt(recipe.getIngredientCount());
                    ItemStack.STREAM_CODEC.encode(buf, recipe.getResult());
                    // The optional stream codec is needed here because the secondary may be empty,
                    // which the plain ItemStack stream codec refuses.
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, recipe.getSecondaryResult());
                    buf.writeVarInt(recipe.getDuration());
                    buf.writeVarInt(recipe.getAirCostPerTick());
                },
                buf -> new mio_icif_BlastFurnaceRecipe(Ingredient.CONTENTS_STREAM_CODEC.decode(buf),
                        buf.readVarInt(),
                        ItemStack.STREAM_CODEC.decode(buf),
                        ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                        buf.readVarInt(),
                        buf.readVarInt()));

        @Override
        public MapCodec<mio_icif_BlastFurnaceRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, mio_icif_BlastFurnaceRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
