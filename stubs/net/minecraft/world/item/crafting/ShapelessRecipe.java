// Stand-in for Minecraft's ShapelessRecipe: ingredients anywhere in the grid, each used by one item. JSON: "ingredients", "result", optional "group".
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    final String group;
    final ItemStack result;
    final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(String group, ItemStack result, List<Ingredient> ingredients) {
        this.group = group;
        this.result = result;
        this.ingredients = NonNullList.create();
        this.ingredients.addAll(ingredients);
    }

    @Override public NonNullList<Ingredient> getIngredients() { return ingredients; }
    @Override public String getGroup() { return group; }
    /**
     * Always MISC here, while the game reads the optional "category" field.
     */
    @Override public CraftingBookCategory category() { return CraftingBookCategory.MISC; }
    @Override public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }
    @Override public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) { return result.copy(); }
    @Override public boolean canCraftInDimensions(int w, int h) { return w * h >= ingredients.size(); }
    @Override public RecipeSerializer<?> getSerializer() { return RecipeSerializer.SHAPELESS_RECIPE; }

    /** Every item is taken by a different ingredient and every ingredient takes one item. */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        List<ItemStack> items = new ArrayList<>();
        for (ItemStack s : input.items()) if (!s.isEmpty()) items.add(s);
        return items.size() == ingredients.size() && assign(items, 0, new boolean[items.size()]);
    }

    private boolean assign(List<ItemStack> items, int ingredient, boolean[] used) {
        if (ingredient == ingredients.size()) return true;
        for (int i = 0; i < items.size(); i++) {
            if (used[i] || !ingredients.get(ingredient).test(items.get(i))) continue;
            used[i] = true;
            if (assign(items, ingredient + 1, used)) return true;
            used[i] = false;
        }
        return false;
    }

    public static class Serializer implements RecipeSerializer<ShapelessRecipe> {
        /**
         * The game's codec also rejects an empty ingredient list and more than nine ingredients;
         * this one accepts both.
         */
        private static final MapCodec<ShapelessRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.optionalFieldOf("group", "").forGetter(r -> r.group),
                ItemStack.CODEC.fieldOf("result").forGetter(r -> r.result),
                Ingredient.CODEC_NONEMPTY.listOf().fieldOf("ingredients").forGetter(r -> r.ingredients)
        ).apply(i, ShapelessRecipe::new));

        private static final StreamCodec<RegistryFriendlyByteBuf, ShapelessRecipe> STREAM_CODEC = StreamCodec.of((buf, r) -> {
            buf.writeUtf(r.group);
            ItemStack.STREAM_CODEC.encode(buf, r.result);
            buf.writeVarInt(r.ingredients.size());
            for (Ingredient ingredient : r.ingredients) Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ingredient);
        }, buf -> {
            String group = buf.readUtf();
            ItemStack result = ItemStack.STREAM_CODEC.decode(buf);
            List<Ingredient> ingredients = new ArrayList<>();
            for (int n = buf.readVarInt(); n > 0; n--) ingredients.add(Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
            return new ShapelessRecipe(group, result, ingredients);
        });

        @Override public MapCodec<ShapelessRecipe> codec() { return CODEC; }
        @Override public StreamCodec<RegistryFriendlyByteBuf, ShapelessRecipe> streamCodec() { return STREAM_CODEC; }
    }
}
