// Stand-in for Minecraft's Ingredient: matches stacks of listed items or of an item tag; read as {"item"}, {"tag"} or a list of them.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Ingredient implements Predicate<ItemStack> {
    /** One item, or every item of a tag. */
    private record Value(Item item, TagKey<Item> tag) {
        boolean test(ItemStack stack) {
            if (item != null) return stack.is(item);
            return BuiltInRegistries.ITEM.getTag(tag).map(set -> {
                for (Holder<Item> h : set) if (stack.is(h.value())) return true;
                return false;
            }).orElse(false);
        }
    }

    private final List<Value> values;

    private Ingredient(List<Value> values) { this.values = List.copyOf(values); }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return values.isEmpty();
        for (Value v : values) if (v.test(stack)) return true;
        return false;
    }

    public boolean isEmpty() { return values.isEmpty(); }

    public static final Codec<Ingredient> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Ingredient input) {
            List<T> out = new ArrayList<>();
            for (Value v : input.values) {
                Map<String, T> map = new LinkedHashMap<>();
                if (v.item() != null) map.put("item", ops.createString(BuiltInRegistries.ITEM.getKey(v.item()).toString()));
                else map.put("tag", ops.createString(v.tag().location().toString()));
                out.add(ops.createMap(map));
            }
            return DataResult.success(out.size() == 1 ? out.get(0) : ops.createList(out.stream()));
        }

        @Override
        public <T> DataResult<Ingredient> parse(DynamicOps<T> ops, T input) {
            List<T> entries = ops.getStream(input).result().map(s -> s.toList()).orElse(List.of(input));
            List<Value> values = new ArrayList<>();
            for (T entry : entries) {
                DataResult<Map<String, T>> map = ops.getMap(entry);
                if (map.isError()) return DataResult.error(() -> "Not an ingredient: " + entry);
                Map<String, T> fields = map.getOrThrow();
                if (fields.containsKey("item")) {
                    String id = ops.getStringValue(fields.get("item")).result().orElse("");
                    ResourceLocation rl = ResourceLocation.tryParse(id);
                    Item item = rl == null ? null : BuiltInRegistries.ITEM.get(rl);
                    if (item == null) return DataResult.error(() -> "Unknown item '" + id + "'");
                    values.add(new Value(item, null));
                } else if (fields.containsKey("tag")) {
                    String id = ops.getStringValue(fields.get("tag")).result().orElse("");
                    ResourceLocation rl = ResourceLocation.tryParse(id);
                    if (rl == null) return DataResult.error(() -> "Bad tag id '" + id + "'");
                    values.add(new Value(null, TagKey.create(Registries.ITEM, rl)));
                } else {
                    return DataResult.error(() -> "An ingredient needs \"item\" or \"tag\"");
                }
            }
            return DataResult.success(new Ingredient(values));
        }
    };
}
