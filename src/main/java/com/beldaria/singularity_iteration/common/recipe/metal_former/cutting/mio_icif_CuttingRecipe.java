package com.beldaria.singularity_iteration.common.recipe.metal_former.cutting;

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
 * A metal former cutting recipe: {@code count} input items cut into the result over {@code processing_time} ticks
 * at {@code energy_per_tick} EU.
 */
public class mio_icif_CuttingRecipe extends AbstractSingleInputRecipe<mio_icif_SingleItemRecipeInput> {
    private final int processingTime;
    private final int energyPerTick;

    public mio_icif_CuttingRecipe(Ingredient ingredient, int count, ItemStack result, int processingTime, int energyPerTick) {
        super(ingredient, count, result);
        this.processingTime = processingTime;
        this.energyPerTick = energyPerTick;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return mio_icif_CuttingRecipes.CUTTING_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return mio_icif_CuttingRecipes.CUTTING_TYPE.get();
    }

    public int getProcessingTime() {
        return processingTime;
    }

    public int getEnergyPerTick() {
        return energyPerTick;
    }

    public static class Serializer implements RecipeSerializer<mio_icif_CuttingRecipe> {
        private static final MapCodec<mio_icif_CuttingRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                ingredientField(),
                countField(),
                resultField(),
                ExtraCodecs.POSITIVE_INT.fieldOf("processing_time").forGetter(mio_icif_CuttingRecipe::getProcessingTime),
                ExtraCodecs.POSITIVE_INT.fieldOf("energy_per_tick").forGetter(mio_icif_CuttingRecipe::getEnergyPerTick)
        ).apply(instance, mio_icif_CuttingRecipe::new));

        private static final StreamCodec<RegistryFriendlyByteBuf, mio_icif_CuttingRecipe> STREAM_CODEC = StreamCodec.of(
                (buf, recipe) -> {
                    Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.getIngredient());
                    buf.writeVarInt(recipe.getIngredientCount());
                    ItemStack.STREAM_CODEC.encode(buf, recipe.getResult());
                    buf.writeVarInt(recipe.getProcessingTime());
                    buf.writeVarInt(recipe.getEnergyPerTick());
                },
                buf -> new mio_icif_CuttingRecipe(Ingredient.CONTENTS_STREAM_CODEC.decode(buf),
                        buf.readVarInt(),
                        ItemStack.STREAM_CODEC.decode(buf),
                        buf.readVarInt(),
                        buf.readVarInt()));

        @Override
        public MapCodec<mio_icif_CuttingRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, mio_icif_CuttingRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
