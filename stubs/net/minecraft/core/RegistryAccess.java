// Stand-in for Minecraft's RegistryAccess: the registries a level hands to (de)serialisation.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
