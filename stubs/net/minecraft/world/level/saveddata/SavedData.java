// Stand-in for Minecraft's SavedData: world data kept by a level's data storage, marked dirty when it changes.
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    public void setDirty() { dirty = true; }
    public boolean isDirty() { return dirty; }

    /** How to make the data new and how to read it from its saved tag. */
    public record Factory<T extends SavedData>(Supplier<T> constructor, BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer,
                                               Object type) {}
}
