package com.beldaria.singularity_iteration.common.recipe.metal_former.extruding;

import com.beldaria.singularity_iteration.core.prefab.recipe.AbstractSingleInputRecipe;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;

/**
 * Reads {@link mio_icif_ExtrudingRecipe} from data and the network; field order follows its constructor.
 */
public class mio_icif_ExtrudingRecipeSerializer implements RecipeSerializer<mio_icif_ExtrudingRecipe> {
    private static final MapCodec<mio_icif_ExtrudingRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            AbstractSingleInputRecipe.ingredientField(),
            AbstractSingleInputRecipe.countField(),
            AbstractSingleInputRecipe.resultField(),
            ExtraCodecs.POSITIVE_INT.fieldOf("processing_time").forGetter(mio_icif_ExtrudingRecipe::getProcessingTime),
            ExtraCodecs.POSITIVE_INT.fieldOf("energy_per_tick").forGetter(mio_icif_ExtrudingRecipe::getEnergyPerTick)
    ).apply(instance, mio_icif_ExtrudingRecipe::new));

    private static final StreamCodec<RegistryFriendlyByteBuf, mio_icif_ExtrudingRecipe> STREAM_CODEC = StreamCodec.of(
            (buf, recipe) -> {
                Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.getIngredient());
                buf.writeVarInt(recipe.getIngredientCount());
                ItemStack.STREAM_CODEC.encode(buf, recipe.getResult());
                buf.writeVarInt(recipe.getProcessingTime());
                buf.writeVarInt(recipe.getEnergyPerTick());
            },
            buf -> new mio_icif_ExtrudingRecipe(Ingredient.CONTENTS_STREAM_CODEC.decode(buf),
                    buf.readVarInt(),
                    ItemStack.STREAM_CODEC.decode(buf),
                    buf.readVarInt(),
                    buf.readVarInt()));

    @Override
    public MapCodec<mio_icif_ExtrudingRecipe> codec() {
        return CODEC;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, mio_icif_ExtrudingRecipe> streamCodec() {
        return STREAM_CODEC;
    }
}
