// Stand-in for Minecraft's Ingredient (with NeoForge's custom ingredients): a test on item stacks. JSON: {"item": id}, a list of those, or {"type": <ingredient type>, ...}.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;
import net.neoforged.neoforge.common.crafting.IngredientType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), null);

    private final List<Item> items;
    private final ICustomIngredient custom;

    private Ingredient(List<Item> items, ICustomIngredient custom) {
        this.items = items;
        this.custom = custom;
    }

    /** NeoForge's wrapper of a custom ingredient. */
    public Ingredient(ICustomIngredient custom) { this(List.of(), custom); }

    public static Ingredient of(ItemLike... items) {
        return items.length == 0 ? EMPTY : new Ingredient(Arrays.stream(items).map(ItemLike::asItem).toList(), null);
    }

    public static Ingredient of(ItemStack... stacks) {
        return of(Arrays.stream(stacks).filter(s -> !s.isEmpty()).map(ItemStack::getItem).toArray(ItemLike[]::new));
    }

    public ICustomIngredient getCustomIngredient() { return custom; }
    public boolean isCustom() { return custom != null; }

    @Override
    public boolean test(ItemStack stack) {
        if (custom != null) return custom.test(stack);
        if (items.isEmpty()) return stack.isEmpty();
        return !stack.isEmpty() && items.contains(stack.getItem());
    }

    public ItemStack[] getItems() {
        return custom != null ? custom.getItems().toArray(ItemStack[]::new) : items.stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }

    public boolean isEmpty() { return custom == null && items.isEmpty(); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Ingredient i && items.equals(i.items) && java.util.Objects.equals(custom, i.custom);
    }

    @Override public int hashCode() { return 31 * items.hashCode() + java.util.Objects.hashCode(custom); }

    /** Refuses the empty ingredient, as recipe inputs do. */
    public static final Codec<Ingredient> CODEC_NONEMPTY = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Ingredient input) {
            if (input.custom != null) {
                ResourceLocation type = NeoForgeRegistries.INGREDIENT_TYPES.getKey(input.custom.getType());
                if (type == null) return DataResult.error(() -> "Unregistered ingredient type " + input.custom.getType());
                return encodeCustom(ops, input.custom.getType(), input.custom, type);
            }
            List<T> values = new ArrayList<>();
            for (Item item : input.items) {
                Map<String, T> value = new LinkedHashMap<>();
                value.put("item", ops.createString(BuiltInRegistries.ITEM.getKey(item).toString()));
                values.add(ops.createMap(value));
            }
            return DataResult.success(values.size() == 1 ? values.get(0) : ops.createList(values.stream()));
        }

        @SuppressWarnings("unchecked")
        private <T, C extends ICustomIngredient> DataResult<T> encodeCustom(DynamicOps<T> ops, IngredientType<C> type, ICustomIngredient value, ResourceLocation id) {
            Map<String, T> out = new LinkedHashMap<>();
            out.put("type", ops.createString(id.toString()));
            return type.codec().encode((C) value, ops, out).map(ops::createMap);
        }

        @Override
        public <T> DataResult<Ingredient> parse(DynamicOps<T> ops, T input) {
            DataResult<Map<String, T>> map = ops.getMap(input);
            if (map.isSuccess()) return value(ops, map.getOrThrow());
            return ops.getStream(input).flatMap(stream -> {
                List<Item> items = new ArrayList<>();
                for (T element : stream.toList()) {
                    DataResult<Ingredient> one = ops.getMap(element).flatMap(m -> value(ops, m));
                    if (one.isError()) return one;
                    if (one.getOrThrow().custom != null) return DataResult.error(() -> "A custom ingredient can't be in a list");
                    items.addAll(one.getOrThrow().items);
                }
                return items.isEmpty() ? DataResult.error(() -> "Item array cannot be empty, at least one item must be defined")
                        : DataResult.success(new Ingredient(List.copyOf(items), null));
            });
        }

        private <T> DataResult<Ingredient> value(DynamicOps<T> ops, Map<String, T> map) {
            if (map.containsKey("type")) {
                return ops.getStringValue(map.get("type")).flatMap(id -> {
                    IngredientType<?> type = NeoForgeRegistries.INGREDIENT_TYPES.get(ResourceLocation.tryParse(id));
                    if (type == null) return DataResult.error(() -> "Unknown ingredient type " + id);
                    return type.codec().decode(ops, map).map(ICustomIngredient::toVanilla);
                });
            }
            // No tag form is read. {"tag": ...} fails here, while the game reads it as every item
            // in that tag.
            if (!map.containsKey("item")) return DataResult.error(() -> "An ingredient needs an item or a type: " + map);
            return BuiltInRegistries.ITEM.byNameCodec().parse(ops, map.get("item")).map(item -> new Ingredient(List.of(item), null));
        }
    };

    /**
     * CODEC refuses an empty list here, unlike the game, where CODEC accepts the empty ingredient
     * and only CODEC_NONEMPTY refuses it.
     */
    public static final Codec<Ingredient> CODEC = CODEC_NONEMPTY;

    /** Sends the stacks the ingredient shows; the receiving side tests those items. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of((buf, ingredient) -> {
        ItemStack[] stacks = ingredient.getItems();
        buf.writeVarInt(stacks.length);
        for (ItemStack stack : stacks) ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, stack);
    }, buf -> {
        ItemStack[] stacks = new ItemStack[buf.readVarInt()];
        for (int i = 0; i < stacks.length; i++) stacks[i] = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
        return of(stacks);
    });
}
