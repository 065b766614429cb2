// Stand-in for Minecraft's RegistryAccess: the registries a level hands to (de)serialisation.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};

    /** The world-generation registries, which the stand-in keeps as fixed registries. */
    @SuppressWarnings("unchecked")
    default <T> Registry<T> registryOrThrow(net.minecraft.resources.ResourceKey<? extends Registry<? extends T>> key) {
        // Any key but STRUCTURE throws here, unlike Minecraft, which returns every registry it
        // holds.
        if (key.equals(net.minecraft.core.registries.Registries.STRUCTURE)) {
            return (Registry<T>) net.minecraft.core.registries.BuiltInRegistries.STRUCTURE;
        }
        throw new IllegalStateException("Missing registry: " + key.location());
    }
}
