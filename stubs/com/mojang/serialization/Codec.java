// Stand-in for Mojang's DataFixerUpper's Codec: a two-way conversion between a value and any DynamicOps form, with the primitive codecs, ranges, lists, string-keyed maps, validation and record fields.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<Boolean> BOOL = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean input) { return DataResult.success(ops.createBoolean(input)); }
        @Override public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) { return ops.getBooleanValue(input); }
    };

    Codec<Integer> INT = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer input) { return DataResult.success(ops.createInt(input)); }
        @Override public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::intValue); }
    };

    Codec<Long> LONG = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Long input) { return DataResult.success(ops.createLong(input)); }
        @Override public <T> DataResult<Long> parse(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::longValue); }
    };

    Codec<Float> FLOAT = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Float input) { return DataResult.success(ops.createFloat(input)); }
        @Override public <T> DataResult<Float> parse(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::floatValue); }
    };

    Codec<String> STRING = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String input) { return DataResult.success(ops.createString(input)); }
        @Override public <T> DataResult<String> parse(DynamicOps<T> ops, T input) { return ops.getStringValue(input); }
    };

    /** Both bounds inclusive; checked when decoding and when encoding. */
    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    /** A list of A; any element that fails makes the whole list fail, naming its index. */
    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                List<T> out = new ArrayList<>(input.size());
                for (int i = 0; i < input.size(); i++) {
                    DataResult<T> r = element.encodeStart(ops, input.get(i));
                    if (r instanceof DataResult.Error<T> e) return at(i, e);
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }

            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<T> items = stream.toList();
                    List<A> out = new ArrayList<>(items.size());
                    for (int i = 0; i < items.size(); i++) {
                        DataResult<A> r = element.parse(ops, items.get(i));
                        // Stops at the first bad element and keeps nothing, unlike DataFixerUpper,
                        // which reads on and returns the good elements as a partial result
                        // alongside the error.
                        if (r instanceof DataResult.Error<A> e) return at(i, e);
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(List.copyOf(out));
                });
            }

            private static <R> DataResult<R> at(int index, DataResult.Error<?> e) {
                return DataResult.error(() -> "Element " + index + ": " + e.message());
            }
        };
    }

    /** A map whose keys are written as strings; any entry that fails makes the whole map fail. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> input) {
                Map<String, T> out = new java.util.LinkedHashMap<>();
                for (Map.Entry<K, V> e : input.entrySet()) {
                    // Keys must encode to strings here, unlike DataFixerUpper, which keeps each
                    // encoded key in whatever form the ops give it.
                    DataResult<String> key = keyCodec.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
                    DataResult<T> value = valueCodec.encodeStart(ops, e.getValue());
                    if (key instanceof DataResult.Error<String> err) return DataResult.error(err::message);
                    if (value instanceof DataResult.Error<T> err) return err;
                    out.put(key.getOrThrow(), value.getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }

            @Override
            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(entries -> {
                    Map<K, V> out = new java.util.LinkedHashMap<>();
                    for (Map.Entry<String, T> e : entries.entrySet()) {
                        DataResult<K> key = keyCodec.parse(ops, ops.createString(e.getKey()));
                        DataResult<V> value = valueCodec.parse(ops, e.getValue());
                        if (key instanceof DataResult.Error<K> err) return DataResult.error(err::message);
                        if (value instanceof DataResult.Error<V> err) return DataResult.error(err::message);
                        out.put(key.getOrThrow(), value.getOrThrow());
                    }
                    // Map.copyOf does not keep the LinkedHashMap's order, so decoded entries come
                    // back in no set order, unlike DataFixerUpper, whose decoded map keeps the
                    // input order.
                    return DataResult.success(Map.copyOf(out));
                });
            }
        };
    }

    /** A codec of S that goes through this codec, either way may fail. */
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<S>> to, Function<? super S, ? extends DataResult<A>> from) {
        Codec<A> inner = this;
        return new Codec<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) { return from.apply(input).flatMap(a -> inner.encodeStart(ops, a)); }
            @Override public <T> DataResult<S> parse(DynamicOps<T> ops, T input) { return inner.parse(ops, input).flatMap(to); }
        };
    }

    /** Runs the check on every value decoded and every value encoded. */
    default Codec<A> validate(Function<? super A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    /** A required field: a missing key is an error. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + input);
                return field(name, codec.parse(ops, value));
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) {
                return field(name, codec.encodeStart(ops, input)).map(t -> { prefix.put(name, t); return prefix; });
            }
        };
    }

    /** An optional field read as Optional: a missing key is empty, empty is not written. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                return value == null ? DataResult.success(Optional.empty()) : field(name, codec.parse(ops, value)).map(Optional::of);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> prefix) {
                if (input.isEmpty()) return DataResult.success(prefix);
                return field(name, codec.encodeStart(ops, input.get())).map(t -> { prefix.put(name, t); return prefix; });
            }
        };
    }

    /** An optional field with a default: a missing key decodes to it, a value equal to it is not written; a present but bad value is an error. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        MapCodec<Optional<A>> optional = optionalFieldOf(name);
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return optional.decode(ops, input).map(o -> o.orElse(defaultValue));
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) {
                return optional.encode(Objects.equals(input, defaultValue) ? Optional.empty() : Optional.of(input), ops, prefix);
            }
        };
    }

    private static <R> DataResult<R> field(String name, DataResult<R> result) {
        return result instanceof DataResult.Error<R> e ? DataResult.error(() -> name + ": " + e.message()) : result;
    }
}
