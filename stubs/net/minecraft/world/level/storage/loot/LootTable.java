// Stand-in for Minecraft's LootTable: a loot table kept as its JSON; a roll picks one weighted entry per pool roll, item entries giving one item (conditions and functions are not applied).
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public final class LootTable {
    public static final LootTable EMPTY = new LootTable(new JsonObject());

    /** Writes the table's JSON into any form; reads any form back into JSON. */
    public static final Codec<LootTable> DIRECT_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, LootTable table) {
            return DataResult.success(write(ops, table.json));
        }

        @Override
        public <T> DataResult<LootTable> parse(DynamicOps<T> ops, T input) {
            JsonElement json = read(ops, input);
            // Any JSON object is taken as a table with no check of its fields, where Minecraft's
            // codec reports a malformed table as an error.
            return json.isJsonObject() ? DataResult.success(new LootTable(json.getAsJsonObject())) : DataResult.error(() -> "Not a loot table: " + json);
        }
    };

    private final JsonObject json;

    public LootTable(JsonObject json) { this.json = json; }

    /** One roll of the table: each pool's rolls pick entries by weight. */
    public List<ItemStack> getRandomItems(RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        if (!json.has("pools")) return out;
        for (JsonElement pool : json.getAsJsonArray("pools")) {
            JsonObject p = pool.getAsJsonObject();
            // A rolls number provider object counts as one roll here, where Minecraft draws the
            // count from it; bonus rolls are ignored.
            int rolls = p.has("rolls") && p.get("rolls").isJsonPrimitive() ? p.get("rolls").getAsInt() : 1;
            JsonArray entries = p.getAsJsonArray("entries");
            double total = 0;
            for (JsonElement e : entries) total += weight(e);
            for (int r = 0; r < rolls && total > 0; r++) {
                double pick = random.nextDouble() * total;
                for (JsonElement e : entries) {
                    pick -= weight(e);
                    if (pick < 0) { give(e.getAsJsonObject(), out); break; }
                }
            }
        }
        return out;
    }

    private static double weight(JsonElement e) {
        return e.getAsJsonObject().has("weight") ? e.getAsJsonObject().get("weight").getAsDouble() : 1;
    }

    /** An item entry gives its item; alternatives give their first child that does. */
    private static void give(JsonObject entry, List<ItemStack> out) {
        // Tag entries and loot table reference entries give nothing here, unlike Minecraft.
        String type = entry.has("type") ? entry.get("type").getAsString().replace("minecraft:", "") : "";
        if (type.equals("item")) {
            out.add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString()))));
        } else if (type.equals("alternatives")) {
            for (JsonElement child : entry.getAsJsonArray("children")) {
                int before = out.size();
                give(child.getAsJsonObject(), out);
                if (out.size() > before) return;
            }
        }
    }

    private static <T> T write(DynamicOps<T> ops, JsonElement json) {
        if (json.isJsonObject()) {
            Map<String, T> map = new java.util.LinkedHashMap<>();
            json.getAsJsonObject().entrySet().forEach(e -> map.put(e.getKey(), write(ops, e.getValue())));
            return ops.createMap(map);
        }
        if (json.isJsonArray()) {
            List<T> list = new ArrayList<>();
            json.getAsJsonArray().forEach(e -> list.add(write(ops, e)));
            return ops.createList(list.stream());
        }
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isBoolean()) return ops.createBoolean(p.getAsBoolean());
        if (p.isNumber()) return ops.createFloat(p.getAsFloat());
        return ops.createString(p.getAsString());
    }

    private static <T> JsonElement read(DynamicOps<T> ops, T input) {
        var map = ops.getMap(input).result();
        if (map.isPresent()) {
            JsonObject o = new JsonObject();
            map.get().forEach((k, v) -> o.add(k, read(ops, v)));
            return o;
        }
        var list = ops.getStream(input).result();
        if (list.isPresent()) {
            JsonArray a = new JsonArray();
            list.get().forEach(v -> a.add(read(ops, v)));
            return a;
        }
        var number = ops.getNumberValue(input).result();
        if (number.isPresent()) return new JsonPrimitive(number.get());
        var bool = ops.getBooleanValue(input).result();
        if (bool.isPresent()) return new JsonPrimitive(bool.get());
        return new JsonPrimitive(ops.getStringValue(input).result().orElse(""));
    }
}
