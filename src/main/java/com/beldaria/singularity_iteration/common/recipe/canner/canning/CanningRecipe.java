/*
 * Implements a two-slot recipe directly on the vanilla Recipe interface. A can ingredient and a
 * material ingredient, tested against a CanningRecipeInput, produce a fixed result. The recipe
 * also carries a processing time and a per-tick energy figure for the machine to read. matches
 * decides whether the recipe applies, assemble and getResult hand out copies of the result, and
 * the nested serializer converts the recipe to and from JSON and network form, while its type and
 * serializer are the holders registered by CanningRecipes.
 */
package com.beldaria.singularity_iteration.common.recipe.canner.canning;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * A canning recipe: a can and a material filled into the result over {@code processing_time} ticks
 * at {@code energy_per_tick} EU.
 */
public class CanningRecipe implements Recipe<CanningRecipeInput> {
    private final Ingredient can;
    private final Ingredient material;
    /**
     * The recipe's own stack. assemble and getResult copy it, but getResultItem returns it as is,
     * so callers of that method must not modify it.
     */
    private final ItemStack result;
    private final int processingTime;
    private final int energyPerTick;

    public CanningRecipe(Ingredient can, Ingredient material, ItemStack result, int processingTime, int energyPerTick) {
        this.can = can;
        this.material = material;
        this.result = result;
        this.processingTime = processingTime;
        this.energyPerTick = energyPerTick;
    }

    @Override
    public boolean matches(CanningRecipeInput input, Level level) {
        // The can goes in slot 0 and the material in slot 1; swapped inputs do not match.
        return can.test(input.inputCan()) && material.test(input.material());
    }

    @Override
    public ItemStack assemble(CanningRecipeInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    /**
     * Always true, since the recipe is not tied to a crafting grid and any grid size passes.
     */
    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    /** Index 0 is the can, index 1 the material. */
    @Override
    public NonNullList<Ingredient> getIngredients() {
        return NonNullList.of(Ingredient.EMPTY, can, material);
    }

    /**
     * Returning true tells vanilla to leave this recipe out of the recipe book and its unlocking.
     */
    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return CanningRecipes.CANNING_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return CanningRecipes.CANNING_TYPE.get();
    }

    public Ingredient getCan() {
        return can;
    }

    public Ingredient getMaterial() {
        return material;
    }

    public ItemStack getResult() {
        return result.copy();
    }

    public int getProcessingTime() {
        return processingTime;
    }

    public int getEnergyPerTick() {
        return energyPerTick;
    }

    /** {@code can}, {@code material}, {@code result}, {@code processing_time} and {@code energy_per_tick}. */
    public static class Serializer implements RecipeSerializer<CanningRecipe> {
        /**
         * Both ingredients use CODEC_NONEMPTY, so an empty can or material list fails to decode.
         * energy_per_tick is POSITIVE_INT, so a recipe costing 0 EU per tick cannot be written.
         * Example: processing_time 200 with energy_per_tick 2 reads as 200 ticks at 2 EU each.
         */
        private static final MapCodec<CanningRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Ingredient.CODEC_NONEMPTY.fieldOf("can").forGetter(CanningRecipe::getCan),
                Ingredient.CODEC_NONEMPTY.fieldOf("material").forGetter(CanningRecipe::getMaterial),
                ItemStack.CODEC.fieldOf("result").forGetter(CanningRecipe::getResult),
                ExtraCodecs.POSITIVE_INT.fieldOf("processing_time").forGetter(CanningRecipe::getProcessingTime),
                ExtraCodecs.POSITIVE_INT.fieldOf("energy_per_tick").forGetter(CanningRecipe::getEnergyPerTick)
        ).apply(instance, CanningRecipe::new));

        /**
         * The encoder reads the private fields directly, so the result is written without copying.
         * The decoder's argument order (can, material, result, time, energy) must mirror the write
         * order.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, CanningRecipe> STREAM_CODEC = StreamCodec.of(
                (buf, recipe) -> {
                    Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.can);
                    Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.material);
                    ItemStack.STREAM_CODEC.encode(buf, recipe.result);
                    buf.writeVarInt(recipe.processingTime);
                    buf.writeVarInt(recipe.energyPerTick);
                },
                buf -> new CanningRecipe(Ingredient.CONTENTS_STREAM_CODEC.decode(buf), Ingredient.CONTENTS_STREAM_CODEC.decode(buf),
                        ItemStack.STREAM_CODEC.decode(buf), buf.readVarInt(), buf.readVarInt()));

        @Override
        public MapCodec<CanningRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, CanningRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
