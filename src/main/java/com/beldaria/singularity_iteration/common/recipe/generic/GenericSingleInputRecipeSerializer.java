/*
 * Gives every single-input machine one serializer whose JSON codec and network stream codec decode
 * the same three fields and pass them to a machine-specific Factory. Both codecs are built once in
 * the constructor and returned unchanged by codec() and streamCodec(). Encoding reads the fields
 * back through AbstractSingleInputRecipe's getters, so any recipe passed in is written the same
 * way whatever its subclass.
 */
package com.beldaria.singularity_iteration.common.recipe.generic;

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

/**
 * One serializer shape for every generic single-input machine: {@code ingredient}, optional
 * {@code count} (1) and {@code result}. The factory decides which machine's recipe is built.
 */
public class GenericSingleInputRecipeSerializer implements RecipeSerializer<AbstractSingleInputRecipe<mio_icif_SingleItemRecipeInput>> {

    /** Builds one machine's recipe from the decoded fields, e.g. {@code WelderRecipe::new}. */
    @FunctionalInterface
    public interface Factory {
        /**
         * Called once for each decoded recipe, on both the JSON path and the network path, so
         * whatever it returns is the object the game holds for that entry.
         */
        AbstractSingleInputRecipe<mio_icif_SingleItemRecipeInput> create(Ingredient ingredient, int count, ItemStack result);
    }

    private final MapCodec<AbstractSingleInputRecipe<mio_icif_SingleItemRecipeInput>> codec;
    private final StreamCodec<RegistryFriendlyByteBuf, AbstractSingleInputRecipe<mio_icif_SingleItemRecipeInput>> streamCodec;

    public GenericSingleInputRecipeSerializer(Factory factory) {
        // The ingredient must be non-empty, and count must lie in 1..99. A recipe without count
        // gets 1, while a count of 0 or 120 makes decoding fail. The result is read as a full
        // ItemStack.
        this.codec = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(AbstractSingleInputRecipe::getIngredient),
                Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(AbstractSingleInputRecipe::getIngredientCount),
                ItemStack.CODEC.fieldOf("result").forGetter(AbstractSingleInputRecipe::getResult)
        ).apply(instance, factory::create));
        // Field order matches the constructor, as in the JSON codec.
        this.streamCodec = StreamCodec.of((buf, recipe) -> {
            Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.getIngredient());
            // Count travels as a VarInt, so a small value like 1 takes one byte. The decoder reads
            // it back between ingredient and result, matching this write order; changing one side
            // alone would misread every later field.
            buf.writeVarInt(recipe.getIngredientCount());
            ItemStack.STREAM_CODEC.encode(buf, recipe.getResult());
        }, buf -> factory.create(Ingredient.CONTENTS_STREAM_CODEC.decode(buf), buf.readVarInt(), ItemStack.STREAM_CODEC.decode(buf)));
    }

    /**
     * Returns the instance built in the constructor, so every recipe of this serializer shares one
     * codec and one factory.
     */
    @Override
    public MapCodec<AbstractSingleInputRecipe<mio_icif_SingleItemRecipeInput>> codec() {
        return codec;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, AbstractSingleInputRecipe<mio_icif_SingleItemRecipeInput>> streamCodec() {
        return streamCodec;
    }
}
