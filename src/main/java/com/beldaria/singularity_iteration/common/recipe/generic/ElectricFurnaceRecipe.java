/*
 * Defines the electric furnace's smelting recipe as a single-input recipe with a fixed count of
 * one, plus a recipe-book group, an experience reward and a processing time. Its serializer
 * decodes the recipe from JSON and syncs it over the network. Its type and serializer come from
 * the electric furnace registry holders.
 */
package com.beldaria.singularity_iteration.common.recipe.generic;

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
 * The electric furnace's own smelting recipe; {@link ElectricSmelting} prefers it over vanilla
 * smelting for the same input.
 */
public class ElectricFurnaceRecipe extends AbstractSingleInputRecipe<mio_icif_SingleItemRecipeInput> {
    /**
     * Holds an empty string when the JSON names no group. getGroup returns it, and vanilla uses it
     * to group recipes in the recipe book.
     */
    private final String group;
    /**
     * Never negative when decoded from JSON, since the codec limits it to the range 0 through
     * Float.MAX_VALUE.
     */
    private final float experience;
    private final int processingTime;

    public ElectricFurnaceRecipe(String group, Ingredient ingredient, ItemStack result, float experience, int processingTime) {
        // The count is fixed at 1, so neither codec has a count field.
        super(ingredient, 1, result);
        this.group = group;
        this.experience = experience;
        this.processingTime = processingTime;
    }

    @Override
    public String getGroup() {
        return group;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ElectricFurnaceRecipes.ELECTRIC_FURNACE_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ElectricFurnaceRecipes.ELECTRIC_FURNACE_TYPE.get();
    }

    public float getExperience() {
        return experience;
    }

    public int getProcessingTime() {
        return processingTime;
    }

    /** Optional {@code group}, {@code ingredient}, {@code result}, optional {@code experience} (0) and a positive {@code processing_time}. */
    public static class Serializer implements RecipeSerializer<ElectricFurnaceRecipe> {
        /**
         * Arguments reach the constructor positionally, so the field order must stay group,
         * ingredient, result, experience, processing_time. Example: JSON with only ingredient,
         * result and "processing_time": 100 gives group "" and experience 0, while a
         * processing_time of 0 fails to decode.
         */
        private static final MapCodec<ElectricFurnaceRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.STRING.optionalFieldOf("group", "").forGetter(ElectricFurnaceRecipe::getGroup),
                Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(ElectricFurnaceRecipe::getIngredient),
                ItemStack.CODEC.fieldOf("result").forGetter(ElectricFurnaceRecipe::getResult),
                Codec.floatRange(0, Float.MAX_VALUE).optionalFieldOf("experience", 0F).forGetter(ElectricFurnaceRecipe::getExperience),
                ExtraCodecs.POSITIVE_INT.fieldOf("processing_time").forGetter(ElectricFurnaceRecipe::getProcessingTime)
        ).apply(instance, ElectricFurnaceRecipe::new));

        /**
         * The group is sent as a UTF string, bounded by writeUtf's default limit of 32767
         * characters. The decoder reads back in write order, relying on left-to-right evaluation
         * of the constructor arguments.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, ElectricFurnaceRecipe> STREAM_CODEC = StreamCodec.of(
                (buf, recipe) -> {
                    buf.writeUtf(recipe.group);
                    Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.getIngredient());
                    ItemStack.STREAM_CODEC.encode(buf, recipe.getResult());
                    // Experience goes as a raw float, so a fractional reward such as 0.35 arrives
                    // with the same float value it was sent with.
                    buf.writeFloat(recipe.experience);
                    buf.writeVarInt(recipe.processingTime);
                },
                buf -> new ElectricFurnaceRecipe(buf.readUtf(), Ingredient.CONTENTS_STREAM_CODEC.decode(buf),
                        ItemStack.STREAM_CODEC.decode(buf), buf.readFloat(), buf.readVarInt()));

        @Override
        public MapCodec<ElectricFurnaceRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ElectricFurnaceRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
