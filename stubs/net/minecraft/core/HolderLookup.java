// Stand-in for Minecraft's HolderLookup: access to the registries (their entries and tags) while (de)serialising.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface HolderLookup<T> extends HolderGetter<T> {
    interface Provider {
        /** The registry of the key: every registry of the stand-in is a built-in one. */
        @SuppressWarnings("unchecked")
        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            for (Registry<?> registry : BuiltInRegistries.ORDER) {
                if (registry.key().equals(key)) return ((Registry<T>) registry).asLookup();
            }
            throw new IllegalStateException("Missing registry: " + key);
        }
    }

    interface RegistryLookup<T> extends HolderLookup<T> {

        Optional<HolderSet.Named<T>> get(TagKey<T> tag);
    }
}
