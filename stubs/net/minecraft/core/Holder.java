// Stand-in for Minecraft's Holder: a reference to a registered value (a Reference knows its key), with its data map values; two holders compare by value.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    /** Whether the two holders name the same value. */
    default boolean is(Holder<T> other) { return value() == other.value(); }

    /** The data map's value for this entry; null for an unregistered (direct) holder or an unmapped entry. */
    default <A> A getData(net.neoforged.neoforge.registries.datamaps.DataMapType<T, A> type) {
        return this instanceof Reference<T> ref ? type.get(ref.key().location()) : null;
    }

    record Direct<T>(T value) implements Holder<T> {}

    /** A registered value with its key. */
    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {}
}
