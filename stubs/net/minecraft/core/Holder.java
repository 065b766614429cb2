// Stand-in for Minecraft's Holder: a reference to a registered value (a Reference knows its key).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    record Direct<T>(T value) implements Holder<T> {}

    /** A registered value with its key. */
    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {}
}
