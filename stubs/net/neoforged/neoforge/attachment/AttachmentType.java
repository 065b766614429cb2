// Stand-in for NeoForge's AttachmentType: a kind of data an entity carries, made by its default factory, with the codec it saves through.
package net.neoforged.neoforge.attachment;

import java.util.function.Function;
import java.util.function.Supplier;

import com.mojang.serialization.Codec;

public final class AttachmentType<T> {
    private final Function<Object, T> factory;
    private final Codec<T> codec;

    private AttachmentType(Function<Object, T> factory, Codec<T> codec) {
        this.factory = factory;
        this.codec = codec;
    }

    /** The default value for the holder. */
    public T create(Object holder) { return factory.apply(holder); }

    /** The codec the value is saved through, or null when it is not saved. */
    public Codec<T> codec() { return codec; }

    public static <T> Builder<T> builder(Supplier<T> factory) { return new Builder<>(holder -> factory.get()); }

    public static final class Builder<T> {
        private final Function<Object, T> factory;
        private Codec<T> codec;

        private Builder(Function<Object, T> factory) { this.factory = factory; }

        public Builder<T> serialize(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public AttachmentType<T> build() { return new AttachmentType<>(factory, codec); }
    }
}
