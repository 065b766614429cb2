/*
 * Reads data-pack replication lists and turns them into an Overrides value that can be laid over a
 * UU reference catalog. load walks every matching JSON file in sorted id order. For each entry,
 * parse checks the fields and resolve maps the item or tag id to concrete items. The results go
 * into shared price, energy and deny collections, where the latest entry for an item wins. A
 * broken file or entry is logged and counted as skipped instead of stopping the load.
 */
package com.beldaria.singularity_iteration.common.processing;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.beldaria.singularity_iteration.core.runtime.uu.IndependentUuValueIndex;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

/**
 * User redefinition of the UU baseline through data packs. Files under
 * {@code data/<namespace>/uu_replication/*.json} each carry an {@code entries} array;
 * every entry prices one item (or every item of a tag) in mB of UU, optionally
 * with an EU price. Files are read in id order and a later entry overrides an earlier
 * one on the same item. In one entry, {@code deny} removes the item's price and marks
 * it denied; a priced entry clears any deny of its own items.
 */
public final class UuReplicationOverrides {
    /**
     * Holds only static members, so instances are never created.
     */
    private UuReplicationOverrides() {}

    private static final Logger LOGGER = LogUtils.getLogger();
    public static final String FOLDER = "uu_replication";
    /** Upper bound on distinct items decided across all replication lists. */
    public static final int MAX_ITEMS = 4096;
    /** Upper bound on the items one tag entry may name. */
    public static final int MAX_TAG_ITEMS = 512;
    public static final long STANDARD_EU_PER_MB = 5_120L;
    /**
     * These caps bound the "uu" and "eu" values that parse accepts.
     */
    private static final double MAX_UU_MB = 1_000_000_000.0D;
    private static final long MAX_EU = 1_000_000_000_000L;

    /**
     * A resolved set of overrides: the priced items, those items needing energy, the
     * denied items, and how much of the source was honoured.
     */
    public record Overrides(Map<IndependentUuValueIndex.Key, Double> prices,
            Map<IndependentUuValueIndex.Key, Long> energy,
            Set<IndependentUuValueIndex.Key> denied,
            int files, int entries, int skipped) {
        /**
         * Returned when the resource listing itself fails.
         */
        public static final Overrides EMPTY = new Overrides(Map.of(), Map.of(), Set.of(), 0, 0, 0);

        /** Overlay these onto a catalog: priced items take the new value, denied items lose their price. */
        public UuReferenceCatalog.Catalog apply(UuReferenceCatalog.Catalog base) {
            // Works on new mutable copies, so the base catalog's own collections are left
            // untouched.
            HashMap<IndependentUuValueIndex.Key, Double> prices = new HashMap<>(base.prices());
            HashSet<IndependentUuValueIndex.Key> denied = new HashSet<>(base.denied());

            // Denials go in before prices, so a key present in both sets ends up priced. The
            // output of load never holds a key in both.
            for (IndependentUuValueIndex.Key key : this.denied) {
                prices.remove(key);
                denied.add(key);
            }
            for (Map.Entry<IndependentUuValueIndex.Key, Double> row : this.prices.entrySet()) {
                denied.remove(row.getKey());
                prices.put(row.getKey(), row.getValue());
            }
            // Energy prices are not carried into the catalog, unmapped passes through unchanged,
            // and the entry count grows by the entries this overlay applied.
            return new UuReferenceCatalog.Catalog(Map.copyOf(prices), Set.copyOf(denied),
                    base.unmapped(), base.entries() + this.entries);
        }
    }

    public static Overrides load(ResourceManager resources, HolderLookup.Provider registries) {
        Map<ResourceLocation, Resource> found;
        try {
            // The TreeMap sorts files by their ResourceLocation order, so a later file overrides
            // an earlier one the same way on every load.
            found = new TreeMap<>(resources.listResources(FOLDER, id -> id.getPath().endsWith(".json")));
        } catch (RuntimeException e) {
            LOGGER.warn("[UU] Replication lists cannot be listed: {}", e.toString());
            return Overrides.EMPTY;
        }

        LinkedHashMap<IndependentUuValueIndex.Key, Double> prices = new LinkedHashMap<>();
        LinkedHashMap<IndependentUuValueIndex.Key, Long> energy = new LinkedHashMap<>();
        LinkedHashSet<IndependentUuValueIndex.Key> denied = new LinkedHashSet<>();
        int files = 0;
        int entries = 0;
        int skipped = 0;

        for (Map.Entry<ResourceLocation, Resource> file : found.entrySet()) {
            JsonObject root;
            try (Reader reader = file.getValue().openAsReader()) {
                // A root that is not a JSON object throws here too, so the file is counted as
                // skipped and not in files.
                root = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (Exception e) {
                LOGGER.warn("[UU] Replication list {} skipped: {}", file.getKey(), e.toString());
                skipped++;
                continue;
            }
            // files counts every file that parsed, including one that then lacks an entries array.
            files++;

            JsonElement rows = root.get("entries");
            if (rows == null || !rows.isJsonArray()) {
                LOGGER.warn("[UU] Replication list {} has no \"entries\" array", file.getKey());
                skipped++;
                continue;
            }

            // The index is 1-based and used only in log messages.
            int index = 0;
            for (JsonElement row : rows.getAsJsonArray()) {
                index++;
                try {
                    // A row that is not an object throws and is skipped by the catch below.
                    Entry entry = parse(row.getAsJsonObject());
                    List<Item> items = resolve(entry, registries);
                    // A null result means the id is unknown. An entry with "required": false is
                    // then dropped silently and is counted neither as applied nor as skipped.
                    if (items == null) {
                        if (entry.required()) {
                            LOGGER.warn("[UU] {} entry {}: unknown {} {}",
                                    file.getKey(), index, entry.tag() ? "tag" : "item", entry.id());
                            skipped++;
                        }
                        continue;
                    }

                    for (Item item : items) {
                        IndependentUuValueIndex.Key key = IndependentUuValueIndex.keyOf(new ItemStack(item));
                        // Only an item not yet priced or denied counts toward the limit.
                        if (!prices.containsKey(key) && !denied.contains(key)
                                && prices.size() + denied.size() >= MAX_ITEMS) {
                            // The catch below turns this into a skipped entry. Items of a tag
                            // handled before the throw keep their new state.
                            throw new IllegalArgumentException("more than " + MAX_ITEMS + " items in replication lists");
                        }

                        if (entry.deny()) {
                            prices.remove(key);
                            energy.remove(key);
                            denied.add(key);
                        } else {
                            denied.remove(key);
                            // The stored price is the mB value divided by 1000, so 250 mB becomes
                            // 0.25.
                            prices.put(key, entry.uuMb() / 1000.0D);
                            // An entry without "eu" parses as 0, so repricing an item without
                            // energy drops any energy price an earlier entry gave it.
                            if (entry.eu() > 0L) {
                                energy.put(key, entry.eu());
                            } else {
                                energy.remove(key);
                            }
                        }
                    }
                    // A tag that resolves to no items still counts as one applied entry, though it
                    // changes nothing.
                    entries++;
                } catch (RuntimeException e) {
                    LOGGER.warn("[UU] {} entry {} skipped: {}", file.getKey(), index, e.getMessage());
                    skipped++;
                }
            }
        }
        return new Overrides(Map.copyOf(prices), Map.copyOf(energy), Set.copyOf(denied),
                files, entries, skipped);
    }

    /**
     * For a deny entry, uuMb and eu stay 0. required says whether an unknown id is reported.
     */
    private record Entry(String id, boolean tag, double uuMb, long eu, boolean deny, boolean required) {}

    private static Entry parse(JsonObject o) {
        boolean hasItem = o.has("item");
        boolean hasTag = o.has("tag");
        // This rejects both an entry with both keys and one with neither.
        if (hasItem == hasTag) {
            throw new IllegalArgumentException("needs exactly one of \"item\" and \"tag\"");
        }
        String id = (hasItem ? o.get("item") : o.get("tag")).getAsString().trim();
        // The leading "#" is stripped only for tags, so "#minecraft:logs" and "minecraft:logs"
        // name the same tag, while an item id starting with "#" fails the check below.
        if (hasTag && id.startsWith("#")) id = id.substring(1);
        // The id must carry an explicit namespace: "stone" and ":stone" are both rejected even
        // where tryParse alone would accept them.
        if (ResourceLocation.tryParse(id) == null || id.indexOf(':') <= 0) {
            throw new IllegalArgumentException("bad id " + id);
        }

        // When deny is true, any "uu" or "eu" in the entry is ignored.
        boolean deny = o.has("deny") && o.get("deny").getAsBoolean();
        boolean required = !o.has("required") || o.get("required").getAsBoolean();
        double uu = 0.0;
        long eu = 0;
        if (!deny) {
            if (!o.has("uu")) {
                throw new IllegalArgumentException("needs \"uu\" (mB) or \"deny\": true");
            }
            uu = o.get("uu").getAsDouble();
            // NaN and infinities are rejected, and so is 0: the accepted range is above 0 up to
            // 1e9.
            if (!Double.isFinite(uu) || uu <= 0.0 || uu > MAX_UU_MB) {
                throw new IllegalArgumentException("\"uu\" must be above 0 and at most 1e9 mB");
            }
            if (o.has("eu")) {
                eu = o.get("eu").getAsLong();
                if (eu <= 0 || eu > MAX_EU) {
                    throw new IllegalArgumentException("\"eu\" must be above 0 and at most 1e12");
                }
            }
        }
        return new Entry(id, hasTag, uu, eu, deny, required);
    }

    /** The items an entry names, or null when the id does not exist in this world. */
    private static List<Item> resolve(Entry entry, HolderLookup.Provider registries) {
        HolderLookup.RegistryLookup<Item> items = registries.lookupOrThrow(Registries.ITEM);
        // parse has already validated the id, so this parse is expected to succeed.
        ResourceLocation id = ResourceLocation.parse(entry.id());

        if (!entry.tag()) {
            Optional<Holder.Reference<Item>> holder = items.get(ResourceKey.create(Registries.ITEM, id));
            // An item whose stack is empty, as with air, is treated like an unknown id.
            if (holder.isEmpty() || new ItemStack(holder.get().value()).isEmpty()) {
                return null;
            }
            return List.of(holder.get().value());
        }

        Optional<HolderSet.Named<Item>> set = items.get(TagKey.create(Registries.ITEM, id));
        // Only a tag missing from the registry gives null. A tag with no members yields an empty
        // list.
        if (set.isEmpty()) {
            return null;
        }
        List<Item> out = new ArrayList<>();
        for (Holder<Item> holder : set.get()) {
            // The check runs before each member is taken, so once 512 usable items are collected,
            // any further member (even one with an empty stack) aborts the whole entry.
            if (out.size() >= MAX_TAG_ITEMS) {
                throw new IllegalArgumentException("tag " + id + " has more than " + MAX_TAG_ITEMS + " items");
            }
            if (!new ItemStack(holder.value()).isEmpty()) {
                out.add(holder.value());
            }
        }
        return out;
    }
}
