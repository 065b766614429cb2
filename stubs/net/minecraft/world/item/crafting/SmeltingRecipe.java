// Stand-in for Minecraft's SmeltingRecipe: the furnace's recipe. JSON: "ingredient", "result", optional "group", "experience" (0), "cookingtime" (200).
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public class SmeltingRecipe extends AbstractCookingRecipe {
    public SmeltingRecipe(String group, CookingBookCategory category, Ingredient ingredient, ItemStack result, float experience, int cookingTime) {
        super(RecipeType.SMELTING, group, category, ingredient, result, experience, cookingTime);
    }

    @Override public RecipeSerializer<?> getSerializer() { return RecipeSerializer.SMELTING_RECIPE; }

    public static class Serializer implements RecipeSerializer<SmeltingRecipe> {
        /**
         * The category is always MISC here and is left out of the stream, while the game reads
         * "category" from JSON and sends it.
         */
        private static final MapCodec<SmeltingRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.optionalFieldOf("group", "").forGetter(r -> r.group),
                Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(r -> r.ingredient),
                ItemStack.CODEC.fieldOf("result").forGetter(r -> r.result),
                Codec.FLOAT.optionalFieldOf("experience", 0F).forGetter(r -> r.experience),
                Codec.INT.optionalFieldOf("cookingtime", 200).forGetter(r -> r.cookingTime)
        ).apply(i, (group, ingredient, result, xp, time) -> new SmeltingRecipe(group, CookingBookCategory.MISC, ingredient, result, xp, time)));

        private static final StreamCodec<RegistryFriendlyByteBuf, SmeltingRecipe> STREAM_CODEC = StreamCodec.of((buf, r) -> {
            buf.writeUtf(r.group);
            Ingredient.CONTENTS_STREAM_CODEC.encode(buf, r.ingredient);
            ItemStack.STREAM_CODEC.encode(buf, r.result);
            buf.writeFloat(r.experience);
            buf.writeVarInt(r.cookingTime);
        }, buf -> new SmeltingRecipe(buf.readUtf(), CookingBookCategory.MISC, Ingredient.CONTENTS_STREAM_CODEC.decode(buf),
                ItemStack.STREAM_CODEC.decode(buf), buf.readFloat(), buf.readVarInt()));

        @Override public MapCodec<SmeltingRecipe> codec() { return CODEC; }
        @Override public StreamCodec<RegistryFriendlyByteBuf, SmeltingRecipe> streamCodec() { return STREAM_CODEC; }
    }
}
