// Stand-in for Minecraft's GlobalPos: a block position in a named dimension, and its codec.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
    public static GlobalPos of(ResourceKey<Level> dimension, BlockPos pos) { return new GlobalPos(dimension, pos); }

    /** Saved as {dimension: id, pos: [x, y, z]}; the stand-in keeps it in NBT only. */
    public static final com.mojang.serialization.Codec<GlobalPos> CODEC = new com.mojang.serialization.Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> com.mojang.serialization.DataResult<T> encodeStart(com.mojang.serialization.DynamicOps<T> ops, GlobalPos input) {
            if (!(ops instanceof net.minecraft.nbt.NbtOps)) return com.mojang.serialization.DataResult.error(() -> "A global position is kept as NBT");
            net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
            tag.putString("dimension", input.dimension().location().toString());
            tag.putIntArray("pos", new int[] {input.pos().getX(), input.pos().getY(), input.pos().getZ()});
            return com.mojang.serialization.DataResult.success((T) tag);
        }

        @Override
        public <T> com.mojang.serialization.DataResult<GlobalPos> parse(com.mojang.serialization.DynamicOps<T> ops, T input) {
            // Parsing likewise needs a CompoundTag input, so non-NBT data gives an error, unlike
            // Minecraft's codec, which reads any DynamicOps.
            net.minecraft.resources.ResourceLocation id = input instanceof net.minecraft.nbt.CompoundTag tag
                    ? net.minecraft.resources.ResourceLocation.tryParse(tag.getString("dimension")) : null;
            int[] p = id != null ? ((net.minecraft.nbt.CompoundTag) input).getIntArray("pos") : new int[0];
            if (p.length != 3) return com.mojang.serialization.DataResult.error(() -> "Not a global position: " + input);
            return com.mojang.serialization.DataResult.success(new GlobalPos(
                    ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, id), new BlockPos(p[0], p[1], p[2])));
        }
    };
}
