package com.beldaria.singularity_iteration.common.recipe.generic;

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
 * A mass fabricator amplifier: an item that, fed to the fabricator, adds its amplification to the
 * matter being made. It yields no item of its own, which is why it has its own serializer.
 */
public class MassFabricatorRecipe extends AbstractSingleInputRecipe<mio_icif_SingleItemRecipeInput> {
    /**
     * Always at least 1 when decoded from JSON, because the codec uses POSITIVE_INT.
     */
    private final int amplification;

    /**
     * Only the ingredient and the amplification vary. The count is always 1 and the result is
     * always empty.
     */
    public MassFabricatorRecipe(Ingredient ingredient, int amplification) {
        // The amplifier is used up; the fabricator's product is matter, not an item.
        super(ingredient, 1, ItemStack.EMPTY);
        this.amplification = amplification;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return MassFabricatorRecipes.MASS_FABRICATOR_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return MassFabricatorRecipes.MASS_FABRICATOR_TYPE.get();
    }

    /**
     * The amount this amplifier item contributes. For example, a recipe with amplification 5
     * yields 5.
     */
    public int getAmplification() {
        return amplification;
    }

    /** {@code ingredient} and a positive {@code amplification}. */
    public static class Serializer implements RecipeSerializer<MassFabricatorRecipe> {
        /**
         * No count or result field exists. The constructor fixes both, so getResult is always
         * empty for this type.
         */
        private static final MapCodec<MassFabricatorRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(MassFabricatorRecipe::getIngredient),
                ExtraCodecs.POSITIVE_INT.fieldOf("amplification").forGetter(MassFabricatorRecipe::getAmplification)
        ).apply(instance, MassFabricatorRecipe::new));

        /**
         * Wire order is ingredient, then amplification as a VarInt. The decoder must read them in
         * the same order.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, MassFabricatorRecipe> STREAM_CODEC = StreamCodec.of(
                (buf, recipe) -> {
                    Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.getIngredient());
                    buf.writeVarInt(recipe.amplification);
                },
                buf -> new MassFabricatorRecipe(Ingredient.CONTENTS_STREAM_CODEC.decode(buf), buf.readVarInt()));

        @Override
        public MapCodec<MassFabricatorRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, MassFabricatorRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
