/*
 * Loads the numbers from every JSON file in the si_tuning data folder on each data reload and
 * publishes them as one immutable map, which is swapped in whole. Each Value registers itself in
 * DECLARED when it is built, and reads the current map on every get. apply first forces
 * SiTuningValues to load so that all declarations exist. It then parses and filters the files,
 * checks them against the declarations, swaps the map and increments the generation counter.
 * Events adds a new listener each time reload listeners are gathered, and every instance shares
 * the static state.
 */
package com.beldaria.singularity_iteration.common.tuning;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.beldaria.singularity_iteration.common.Singularity_Iteration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

/**
 * Data-driven tuning for the SI features: values live in JSON files under
 * data/&lt;namespace&gt;/si_tuning/&lt;file&gt;.json and are picked up on every data reload.
 *
 * Features DECLARE their values as statics in {@link SiTuningValues}; reading
 * {@code X.get()} always returns the latest loaded number, clamped to its range,
 * falling back to the in-code default when the file or key is missing. Non-numeric
 * entries, out-of-range numbers and keys nobody declared are logged as warnings.
 */
public final class SiTuning extends SimpleJsonResourceReloadListener {

    /**
     * Passed to the parent listener, which reads the JSON files in this data folder and hands them
     * to apply keyed by ResourceLocation.
     */
    public static final String DIRECTORY = "si_tuning";

    private static final Gson GSON = new GsonBuilder().create();

    /** Every value any feature registered. */
    private static final List<Value> DECLARED = java.util.Collections.synchronizedList(new ArrayList<>());

    /** Latest loaded file content: file -> key -> value (volatile swap). */
    private static volatile Map<ResourceLocation, Map<String, Double>> values = Map.of();

    /** Bumped by every {@link #apply}, so readers can tell when the values were reloaded. */
    private static volatile int generation;
    /**
     * generation is incremented only in apply, right after values is replaced, so a reader that
     * sees the new number also sees the new map when it reads values next.
     */
    public static int generation() { return generation; }

    public SiTuning() {
        super(GSON, DIRECTORY);
    }

    // ------------------------------------------------------------------ values

    public abstract static sealed class Value permits IntValue, LongValue, DoubleValue {
        public final ResourceLocation file;
        public final String key;
        /**
         * Stored as doubles even for int and long values; raw uses them to clamp loaded numbers
         * and check uses them for range warnings.
         */
        final double min, max;

        Value(ResourceLocation file, String key, double def, double min, double max) {
            // A bad declaration throws while SiTuningValues is being initialised, so the failure
            // shows at startup and not on a later read. For example, default 12 with range 1..32
            // passes, while min 5 with max 3 throws.
            if (min > max || def < min || def > max) {
                throw new IllegalArgumentException("Bad tuning range for " + file + "/" + key);
            }
            this.file = file;
            this.key = key;
            this.min = min;
            this.max = max;
            // Building a Value is enough to register it, and each construction adds one more
            // entry. A file/key pair declared twice is listed twice and is treated as one key in
            // check.
            DECLARED.add(this); // stays registered for the lifetime of the game
        }

        public abstract double defaultValue();

        /**
         * Reads the current snapshot and clamps into [min, max]. For example, scan_radius loaded
         * as 40 with range 1..32 gives 32, and a missing key gives the default 12, which the
         * constructor already proved is in range.
         */
        final double raw() {
            Map<String, Double> file = values.get(this.file);
            Double v = file == null ? null : file.get(key);
            if (v == null) return defaultValue();
            return Math.max(min, Math.min(max, v));
        }
    }

    public static final class IntValue extends Value {
        private final int def;
        IntValue(ResourceLocation file, String key, int def, int min, int max) {
            super(file, key, def, min, max);
            this.def = def;
        }
        @Override public double defaultValue() { return def; }
        /**
         * Rounds the clamped double to the nearest whole number, so 12.5 gives 13. Because the
         * bounds are ints, the rounded value always fits in an int.
         */
        public int get() { return (int) Math.round(raw()); }
    }

    public static final class LongValue extends Value {
        private final long def;
        LongValue(ResourceLocation file, String key, long def, long min, long max) {
            super(file, key, def, min, max);
            this.def = def;
        }
        @Override public double defaultValue() { return def; }
        public long get() { return Math.round(raw()); }
    }

    public static final class DoubleValue extends Value {
        private final double def;
        DoubleValue(ResourceLocation file, String key, double def, double min, double max) {
            super(file, key, def, min, max);
            this.def = def;
        }
        @Override public double defaultValue() { return def; }
        public double get() { return raw(); }
    }

    public static IntValue intValue(String file, String key, int def, int min, int max) {
        return new IntValue(id(file), key, def, min, max);
    }

    public static LongValue longValue(String file, String key, long def, long min, long max) {
        return new LongValue(id(file), key, def, min, max);
    }

    public static DoubleValue doubleValue(String file, String key, double def, double min, double max) {
        return new DoubleValue(id(file), key, def, min, max);
    }

    /**
     * All three factories go through here, so every declared value is keyed under the mio_icif
     * namespace. Files with the same name in another namespace are stored under a different key,
     * and check reports all their keys as unknown.
     */
    private static ResourceLocation id(String file) {
        return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("mio_icif", file);
    }

    // --------------------------------------------------------------- inspection

    public static List<Value> declared() {
        // A synchronized list must be locked by hand while it is iterated. The lock is held here
        // while copying, and callers get an immutable snapshot.
        synchronized (DECLARED) {
            return List.copyOf(DECLARED);
        }
    }

    /** The raw numeric a file declared for a key (unclamped), or null when absent. */
    public static Double loaded(ResourceLocation file, String key) {
        // Unlike raw, this returns the number as loaded, with no clamping and no default.
        Map<String, Double> m = values.get(file);
        return m == null ? null : m.get(key);
    }

    // ------------------------------------------------------------------- reload

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        // Make sure every value is declared before the loaded keys are checked.
        SiTuningValues.init();
        Map<ResourceLocation, Map<String, Double>> next = new HashMap<>();
        int count = 0;
        // Sorting by ResourceLocation processes the files and logs their warnings in a stable
        // order.
        for (Map.Entry<ResourceLocation, JsonElement> file : new TreeMap<>(files).entrySet()) {
            if (!file.getValue().isJsonObject()) {
                Singularity_Iteration.LOGGER.warn("[Tuning] {} is not a JSON object; skipped", file.getKey());
                continue;
            }
            Map<String, Double> numbers = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : file.getValue().getAsJsonObject().entrySet()) {
                // Strings, booleans, arrays, objects and JSON null are all rejected, so a quoted
                // "12" is skipped too.
                if (!(e.getValue() instanceof JsonPrimitive p) || !p.isNumber()) {
                    Singularity_Iteration.LOGGER.warn("[Tuning] {}/{} is not a number; the default applies",
                            file.getKey(), e.getKey());
                    continue;
                }
                numbers.put(e.getKey(), p.getAsDouble());
                count++;
            }
            // A file with no usable numbers still gets an empty entry, and it counts toward the
            // file total in the log line.
            next.put(file.getKey(), Map.copyOf(numbers));
        }
        // Runs on the new data before it is published, so the warnings describe what readers are
        // about to see.
        check(next);
        values = Map.copyOf(next);
        generation++;
        Singularity_Iteration.LOGGER.info("[Tuning] {} values from {} files", count, next.size());
    }

    private static void check(Map<ResourceLocation, Map<String, Double>> next) {
        Map<ResourceLocation, Set<String>> known = new HashMap<>();
        for (Value v : declared()) {
            known.computeIfAbsent(v.file, k -> new HashSet<>()).add(v.key);
            Map<String, Double> file = next.get(v.file);
            Double d = file == null ? null : file.get(v.key);
            // Out-of-range numbers are only logged here and kept as loaded; raw clamps them at
            // read time. A missing key is not logged.
            if (d != null && (d < v.min || d > v.max)) {
                Singularity_Iteration.LOGGER.warn("[Tuning] {}/{} = {} is out of range {}..{}; clamped",
                        v.file, v.key, d, v.min, v.max);
            }
        }
        for (var file : next.entrySet()) {
            Set<String> keys = known.get(file.getKey());
            for (String key : file.getValue().keySet()) {
                // keys is null when no value is declared for that file at all, so every key in it
                // gets reported.
                if (keys == null || !keys.contains(key)) {
                    Singularity_Iteration.LOGGER.warn(
                            "[Tuning] {}/{} is not a known key; ignored", file.getKey(), key);
                }
            }
        }
    }

    @EventBusSubscriber(modid = "mio_icif")
    public static final class Events {
        private Events() {}

        /** Registers the tuning listener with the data reload. */
        @SubscribeEvent
        public static void onReloadListeners(AddReloadListenerEvent event) {
            event.addListener(new SiTuning());
        }
    }
}
