// Stand-in for Minecraft's ShapedRecipe: a pattern of ingredients in the grid (as written or mirrored). JSON: "pattern", "key", "result", optional "group".
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    final String group;
    final List<String> pattern;
    final Map<Character, Ingredient> key;
    final int width, height;
    final NonNullList<Ingredient> ingredients;
    final ItemStack result;

    public ShapedRecipe(String group, List<String> pattern, Map<Character, Ingredient> key, ItemStack result) {
        this.group = group;
        this.pattern = List.copyOf(pattern);
        this.key = Map.copyOf(key);
        this.height = pattern.size();
        this.width = pattern.isEmpty() ? 0 : pattern.get(0).length();
        this.ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                char c = pattern.get(y).charAt(x);
                if (c != ' ') ingredients.set(y * width + x, key.get(c));
            }
        }
        this.result = result;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    @Override public NonNullList<Ingredient> getIngredients() { return ingredients; }
    @Override public String getGroup() { return group; }
    /**
     * Always MISC here, while the game reads the recipe's optional "category" field.
     */
    @Override public CraftingBookCategory category() { return CraftingBookCategory.MISC; }
    @Override public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }
    @Override public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) { return result.copy(); }
    @Override public boolean canCraftInDimensions(int w, int h) { return w >= width && h >= height; }
    @Override public RecipeSerializer<?> getSerializer() { return RecipeSerializer.SHAPED_RECIPE; }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.width() != width || input.height() != height) return false;
        return matches(input, false) || matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Ingredient ingredient = ingredients.get(y * width + (mirrored ? width - 1 - x : x));
                if (!ingredient.test(input.getItem(x, y))) return false;
            }
        }
        return true;
    }

    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        private static final MapCodec<ShapedRecipe> CODEC = new MapCodec<>() {
            @Override
            public <T> DataResult<ShapedRecipe> decode(DynamicOps<T> ops, Map<String, T> input) {
                // This decoder is looser than the game's, which also trims blank outer rows and
                // columns, caps the pattern at three by three, and rejects an empty pattern, a
                // space used as a key, and key symbols the pattern never uses; none of that is
                // done here.
                if (!input.containsKey("pattern") || !input.containsKey("key") || !input.containsKey("result"))
                    return DataResult.error(() -> "A shaped recipe needs pattern, key and result");
                DataResult<List<String>> pattern = Codec.STRING.listOf().parse(ops, input.get("pattern"));
                if (pattern.isError()) return DataResult.error(() -> "pattern: " + pattern.error().get().message());
                DataResult<Map<String, T>> keys = ops.getMap(input.get("key"));
                if (keys.isError()) return DataResult.error(() -> "key: not a map");
                Map<Character, Ingredient> key = new LinkedHashMap<>();
                for (Map.Entry<String, T> e : keys.getOrThrow().entrySet()) {
                    DataResult<Ingredient> ingredient = Ingredient.CODEC_NONEMPTY.parse(ops, e.getValue());
                    if (ingredient.isError() || e.getKey().length() != 1)
                        return DataResult.error(() -> "key " + e.getKey() + ": invalid");
                    key.put(e.getKey().charAt(0), ingredient.getOrThrow());
                }
                List<String> rows = pattern.getOrThrow();
                for (String row : rows) {
                    if (row.length() != rows.get(0).length()) return DataResult.error(() -> "Invalid pattern: each row must be the same width");
                    for (char c : row.toCharArray())
                        if (c != ' ' && !key.containsKey(c)) return DataResult.error(() -> "Pattern references symbol '" + c + "' but it's not defined in the key");
                }
                DataResult<ItemStack> result = ItemStack.CODEC.parse(ops, input.get("result"));
                if (result.isError()) return DataResult.error(() -> "result: " + result.error().get().message());
                DataResult<String> group = input.containsKey("group") ? ops.getStringValue(input.get("group")) : DataResult.success("");
                return group.map(g -> new ShapedRecipe(g, rows, key, result.getOrThrow()));
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(ShapedRecipe recipe, DynamicOps<T> ops, Map<String, T> prefix) {
                Map<String, T> key = new LinkedHashMap<>();
                for (Map.Entry<Character, Ingredient> e : recipe.key.entrySet())
                    key.put(String.valueOf(e.getKey()), Ingredient.CODEC_NONEMPTY.encodeStart(ops, e.getValue()).getOrThrow());
                prefix.put("pattern", Codec.STRING.listOf().encodeStart(ops, recipe.pattern).getOrThrow());
                prefix.put("key", ops.createMap(key));
                prefix.put("result", ItemStack.CODEC.encodeStart(ops, recipe.result).getOrThrow());
                return DataResult.success(prefix);
            }
        };

        /** The grid size, then each cell's stacks, then the result; the key is rebuilt from the cells. */
        private static final StreamCodec<RegistryFriendlyByteBuf, ShapedRecipe> STREAM_CODEC = StreamCodec.of((buf, recipe) -> {
            buf.writeUtf(recipe.group);
            buf.writeVarInt(recipe.width);
            buf.writeVarInt(recipe.height);
            for (Ingredient ingredient : recipe.ingredients) Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ingredient);
            ItemStack.STREAM_CODEC.encode(buf, recipe.result);
        }, buf -> {
            String group = buf.readUtf();
            int width = buf.readVarInt(), height = buf.readVarInt();
            List<String> rows = new ArrayList<>();
            Map<Character, Ingredient> key = new LinkedHashMap<>();
            for (int y = 0; y < height; y++) {
                StringBuilder row = new StringBuilder();
                for (int x = 0; x < width; x++) {
                    Ingredient ingredient = Ingredient.CONTENTS_STREAM_CODEC.decode(buf);
                    char c = ingredient.isEmpty() ? ' ' : (char) ('A' + key.size());
                    if (!ingredient.isEmpty()) key.put(c, ingredient);
                    row.append(c);
                }
                rows.add(row.toString());
            }
            return new ShapedRecipe(group, rows, key, ItemStack.STREAM_CODEC.decode(buf));
        });

        @Override public MapCodec<ShapedRecipe> codec() { return CODEC; }
        @Override public StreamCodec<RegistryFriendlyByteBuf, ShapedRecipe> streamCodec() { return STREAM_CODEC; }
    }
}
