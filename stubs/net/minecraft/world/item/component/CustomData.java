// Stand-in for Minecraft's CustomData: an immutable compound tag kept as an item component.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) { this.tag = tag; }

    public static CustomData of(CompoundTag tag) { return new CustomData(tag.copy()); }

    /** Saved as the compound itself; the stand-in keeps it in NBT only, the form stacks are saved in. */
    public static final com.mojang.serialization.Codec<CustomData> CODEC = new com.mojang.serialization.Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> com.mojang.serialization.DataResult<T> encodeStart(com.mojang.serialization.DynamicOps<T> ops, CustomData input) {
            return ops instanceof net.minecraft.nbt.NbtOps ? com.mojang.serialization.DataResult.success((T) input.tag.copy())
                    : com.mojang.serialization.DataResult.error(() -> "Custom data is kept as NBT");
        }

        @Override
        public <T> com.mojang.serialization.DataResult<CustomData> parse(com.mojang.serialization.DynamicOps<T> ops, T input) {
            // Minecraft's codec also reads JSON and SNBT strings; here input must already be a
            // CompoundTag.
            return input instanceof CompoundTag tag ? com.mojang.serialization.DataResult.success(of(tag))
                    : com.mojang.serialization.DataResult.error(() -> "Not a compound: " + input);
        }
    };

    public CompoundTag copyTag() { return tag.copy(); }
    public boolean isEmpty() { return tag.isEmpty(); }
    public boolean contains(String key) { return tag.contains(key); }
    /** The wrapped tag itself, for reading only. */
    public CompoundTag getUnsafe() { return tag; }

    @Override public boolean equals(Object o) { return o instanceof CustomData c && c.tag.equals(tag); }
    @Override public int hashCode() { return tag.hashCode(); }
    @Override public String toString() { return tag.toString(); }
}
