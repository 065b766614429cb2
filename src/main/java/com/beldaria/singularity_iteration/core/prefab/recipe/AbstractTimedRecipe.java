/*
 * Describes a machine recipe that adds a run time in ticks and an energy cost per tick to the
 * single-input recipe's ingredient, count and result. The nested serializer turns a
 * constructor-shaped factory into two codecs: a data codec that reads named fields from recipe
 * files, and a network stream codec that sends the same five values to clients. Each machine
 * supplies its own factory, so this one serializer class can serve every timed recipe type.
 */
package com.beldaria.singularity_iteration.core.prefab.recipe;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;

/**
 * A single-input machine recipe that runs for {@code processing_time} ticks at {@code energy_per_tick} EU.
 *
 * @param <I> The machine's input, whose slot 0 holds the stack to process
 */
public abstract class AbstractTimedRecipe<I extends RecipeInput> extends AbstractSingleInputRecipe<I> {
    /**
     * Ticks one run takes. The data codec admits only values of 1 or more, but the constructor
     * itself accepts any int.
     */
    private final int processingTime;
    /**
     * EU drawn on each tick of a run, held to 1 or more only when read from recipe files.
     */
    private final int energyPerTick;

    protected AbstractTimedRecipe(Ingredient ingredient, int count, ItemStack result, int processingTime, int energyPerTick) {
        super(ingredient, count, result);
        this.processingTime = processingTime;
        this.energyPerTick = energyPerTick;
    }

    public int getProcessingTime() {
        return processingTime;
    }

    public int getEnergyPerTick() {
        return energyPerTick;
    }

    /** Reads a timed recipe from data and the network; field order follows the constructor. */
    public static class Serializer<R extends AbstractTimedRecipe<?>> implements RecipeSerializer<R> {
        /** Builds one machine's recipe from the decoded fields. */
        @FunctionalInterface
        public interface Factory<R> {
            R create(Ingredient ingredient, int count, ItemStack result, int processingTime, int energyPerTick);
        }

        private final MapCodec<R> codec;
        private final StreamCodec<RegistryFriendlyByteBuf, R> streamCodec;

        public Serializer(Factory<R> factory) {
            // The five fields must stay in the factory's parameter order, because apply hands them
            // over by position: ingredient, count, result, processing_time, energy_per_tick.
            this.codec = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    AbstractSingleInputRecipe.<R>ingredientField(),
                    AbstractSingleInputRecipe.<R>countField(),
                    AbstractSingleInputRecipe.<R>resultField(),
                    ExtraCodecs.POSITIVE_INT.fieldOf("processing_time").forGetter(R::getProcessingTime),
                    ExtraCodecs.POSITIVE_INT.fieldOf("energy_per_tick").forGetter(R::getEnergyPerTick)
            ).apply(instance, factory::create));
            // The writer and the reader must keep the same field order. All three ints travel as
            // varints, so moving a write without its matching read shifts every later value.
            this.streamCodec = StreamCodec.of(
                    (buf, recipe) -> {
                        Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.getIngredient());
                        buf.writeVarInt(recipe.getIngredientCount());
                        ItemStack.STREAM_CODEC.encode(buf, recipe.getResult());
                        buf.writeVarInt(recipe.getProcessingTime());
                        buf.writeVarInt(recipe.getEnergyPerTick());
                    },
                    buf -> factory.create(Ingredient.CONTENTS_STREAM_CODEC.decode(buf), buf.readVarInt(),
                            ItemStack.STREAM_CODEC.decode(buf), buf.readVarInt(), buf.readVarInt()));
        }

        @Override
        public MapCodec<R> codec() {
            return codec;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, R> streamCodec() {
            return streamCodec;
        }
    }
}
