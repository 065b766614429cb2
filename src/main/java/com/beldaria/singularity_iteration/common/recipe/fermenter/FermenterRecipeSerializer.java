/*
 * Turns fermenter recipes into data-file fields and network bytes and back. The map codec and the
 * stream codec both rebuild a recipe through its six-argument constructor, using the same field
 * order, and read each field back out through the recipe's getters when encoding.
 */
package com.beldaria.singularity_iteration.common.recipe.fermenter;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

public class FermenterRecipeSerializer implements RecipeSerializer<FermenterRecipe> {
    /**
     * Missing fields fall back to defaults: group becomes an empty string, byproduct an empty
     * stack, and byproduct_interval takes DEFAULT_BYPRODUCT_INTERVAL, so 500. Heat and the
     * interval must be positive, so a heat of 0 fails decoding.
     */
    public static final MapCodec<FermenterRecipe> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    Codec.STRING.optionalFieldOf("group", "").forGetter(FermenterRecipe::getGroup),
                    SizedFluidIngredient.FLAT_CODEC.fieldOf("input").forGetter(FermenterRecipe::getInput),
                    ExtraCodecs.POSITIVE_INT.fieldOf("heat").forGetter(FermenterRecipe::getHeat),
                    FluidStack.CODEC.fieldOf("output").forGetter(FermenterRecipe::getOutput),
                    ItemStack.OPTIONAL_CODEC.optionalFieldOf("byproduct", ItemStack.EMPTY).forGetter(FermenterRecipe::getByproduct),
                    ExtraCodecs.POSITIVE_INT.optionalFieldOf("byproduct_interval", FermenterRecipe.DEFAULT_BYPRODUCT_INTERVAL).forGetter(FermenterRecipe::getByproductInterval)
            ).apply(instance, FermenterRecipe::new)
    );
    /**
     * Every field is always written, defaults included. The codec pairs must stay in the
     * constructor's parameter order, or values will be decoded into the wrong fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FermenterRecipe> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, FermenterRecipe::getGroup,
            SizedFluidIngredient.STREAM_CODEC, FermenterRecipe::getInput,
            ByteBufCodecs.VAR_INT, FermenterRecipe::getHeat,
            FluidStack.STREAM_CODEC, FermenterRecipe::getOutput,
            ItemStack.OPTIONAL_STREAM_CODEC, FermenterRecipe::getByproduct,
            ByteBufCodecs.VAR_INT, FermenterRecipe::getByproductInterval,
            FermenterRecipe::new
    );

    @Override
    public MapCodec<FermenterRecipe> codec() {
        // Used when recipes are loaded from data files.
        return CODEC;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, FermenterRecipe> streamCodec() {
        // Used when recipes are synced over the network.
        return STREAM_CODEC;
    }
}
