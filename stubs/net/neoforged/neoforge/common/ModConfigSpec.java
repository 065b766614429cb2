// Stand-in for NeoForge's ModConfigSpec: named config values with defaults and ranges (no files: a loaded config holds its defaults, and a saved change reloads it).
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;
    private Runnable onSave = () -> {};

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        for (ConfigValue<?> value : values) value.spec = this;
    }

    public List<ConfigValue<?>> getValues() { return values; }

    /** Whether the config has been loaded (the loader posts its Loading event then). */
    public boolean isLoaded() { return loaded; }

    /** The host's part: the config file has been read. */
    public void acceptConfig() { loaded = true; }

    /** The host's part: what a save of this config leads to. */
    public void onSave(Runnable action) { onSave = action; }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> path = new ArrayList<>();

        /**
         * The lines are dropped here; NeoForge attaches them to the next value defined.
         */
        public Builder comment(String... lines) { return this; }

        public Builder translation(String key) { return this; }

        public Builder push(String section) { path.add(section); return this; }

        public Builder pop() { path.removeLast(); return this; }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(new DoubleValue(key(name), def, min, max));
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(new IntValue(key(name), def, min, max));
        }

        public BooleanValue define(String name, boolean def) {
            return add(new BooleanValue(key(name), def));
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }

        private String key(String name) {
            return path.isEmpty() ? name : String.join(".", path) + "." + name;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private T value;
        private ModConfigSpec spec;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        /**
         * A dotted string here; NeoForge gives the path as a list of names.
         */
        public String getPath() { return path; }
        public T getDefault() { return defaultValue; }
        /**
         * Gives the default before loading, where NeoForge throws IllegalStateException.
         */
        @Override public T get() { return value; }
        public void set(T value) { this.value = value; }

        /** Writes the config; the game then reloads it. */
        public void save() { if (spec != null) spec.onSave.run(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(String path, double def, double min, double max) {
            super(path, def);
            this.min = min;
            this.max = max;
        }

        /** An out-of-range value is corrected to the default, as a config file's would be. */
        @Override public void set(Double value) { super.set(value >= min && value <= max ? value : getDefault()); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(String path, int def, int min, int max) {
            super(path, def);
            this.min = min;
            this.max = max;
        }

        /** An out-of-range value is corrected to the default, as a config file's would be. */
        @Override public void set(Integer value) { super.set(value >= min && value <= max ? value : getDefault()); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean def) { super(path, def); }
    }
}
