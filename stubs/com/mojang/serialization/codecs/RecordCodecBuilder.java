// Stand-in for Mojang's DataFixerUpper's RecordCodecBuilder: record codecs built from fields (MapCodec + getter), grouped and applied to a constructor.
package com.mojang.serialization.codecs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

/** One field of a record O: how to get it from O, and the map codec that reads and writes it. */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return record.codec;
    }

    /** Where fields are grouped; group(...).apply(instance, constructor) gives the record's builder. */
    public static final class Instance<O> {
        public <T1> Products.P1<O, T1> group(RecordCodecBuilder<O, T1> t1) {
            return new Products.P1<>(t1);
        }

        public <T1, T2> Products.P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            return new Products.P2<>(t1, t2);
        }

        public <T1, T2, T3> Products.P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2,
                RecordCodecBuilder<O, T3> t3) {
            return new Products.P3<>(t1, t2, t3);
        }

        public <T1, T2, T3, T4> Products.P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> t1,
                RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
            return new Products.P4<>(t1, t2, t3, t4);
        }

        public <T1, T2, T3, T4, T5> Products.P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> t1,
                RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4,
                RecordCodecBuilder<O, T5> t5) {
            return new Products.P5<>(t1, t2, t3, t4, t5);
        }

        public <T1, T2, T3, T4, T5, T6> Products.P6<O, T1, T2, T3, T4, T5, T6> group(RecordCodecBuilder<O, T1> t1,
                RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4,
                RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) {
            return new Products.P6<>(t1, t2, t3, t4, t5, t6);
        }

        /**
         * The stand-in's join of grouped fields (Products' apply calls it): decodes every field,
         * reporting all failures together, and hands the values in order to the constructor;
         * encodes every field through its getter.
         */
        @SafeVarargs
        public final RecordCodecBuilder<O, O> combine(Function<Object[], O> constructor, RecordCodecBuilder<O, ?>... fields) {
            MapCodec<O> record = new MapCodec<>() {
                @Override
                public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                    Object[] values = new Object[fields.length];
                    List<String> errors = new ArrayList<>();
                    for (int i = 0; i < fields.length; i++) {
                        DataResult<?> r = fields[i].codec.decode(ops, input);
                        if (r instanceof DataResult.Error<?> e) errors.add(e.message());
                        else values[i] = r.getOrThrow();
                    }
                    return errors.isEmpty() ? DataResult.success(constructor.apply(values)) : DataResult.error(() -> String.join("; ", errors));
                }

                @Override
                public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> prefix) {
                    List<String> errors = new ArrayList<>();
                    for (RecordCodecBuilder<O, ?> field : fields) {
                        field.encodeInto(input, ops, prefix).error().ifPresent(e -> errors.add(e.message()));
                    }
                    return errors.isEmpty() ? DataResult.success(prefix) : DataResult.error(() -> String.join("; ", errors));
                }
            };
            return new RecordCodecBuilder<>(Function.identity(), record);
        }
    }

    private <T> DataResult<Map<String, T>> encodeInto(O input, DynamicOps<T> ops, Map<String, T> prefix) {
        return codec.encode(getter.apply(input), ops, prefix);
    }
}
