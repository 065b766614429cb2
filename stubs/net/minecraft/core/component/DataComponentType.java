// Stand-in for Minecraft's DataComponentType: the key of a typed value an ItemStack carries, and the codecs it is made with (a stack saves the components that have a persistent codec).
package net.minecraft.core.component;

public class DataComponentType<T> {
    private final com.mojang.serialization.Codec<T> codec;
    private final net.minecraft.network.codec.StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, T> streamCodec;

    DataComponentType(com.mojang.serialization.Codec<T> codec,
                      net.minecraft.network.codec.StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, T> streamCodec) {
        this.codec = codec;
        this.streamCodec = streamCodec;
    }

    public static <T> Builder<T> builder() { return new Builder<>(); }

    /** The persistent codec, or null for a component that is not saved. */
    public com.mojang.serialization.Codec<T> codec() { return codec; }

    public static class Builder<T> {
        private com.mojang.serialization.Codec<T> codec;
        private net.minecraft.network.codec.StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(com.mojang.serialization.Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(net.minecraft.network.codec.StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        /**
         * Unlike Minecraft, this stub neither throws when both codecs are absent nor derives the
         * stream codec from the codec.
         */
        public DataComponentType<T> build() { return new DataComponentType<>(codec, streamCodec); }
    }
}
