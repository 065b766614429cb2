// Stand-in for Minecraft's NbtUtils: reads a saved block state ({Name, Properties}); unknown blocks read as air, unknown values keep the default.
package net.minecraft.nbt;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() {}

    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Name"));
        if (id == null) return Blocks.AIR.defaultBlockState();
        var holder = blocks.get(ResourceKey.create(Registries.BLOCK, id));
        if (holder.isEmpty()) return Blocks.AIR.defaultBlockState();
        Block block = holder.get().value();
        BlockState state = block.defaultBlockState();
        CompoundTag props = tag.getCompound("Properties");
        for (Property<?> p : block.getStateDefinition().getProperties()) {
            if (props.contains(p.getName())) state = set(state, p, props.getString(p.getName()));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState set(BlockState state, Property<T> p, String name) {
        for (T v : p.getPossibleValues()) {
            // Matches an enum value by its lower-cased constant name, while Minecraft goes through
            // Property.getValue, which uses the serialized name for enum properties.
            String s = v instanceof Enum<?> e ? e.name().toLowerCase(java.util.Locale.ROOT) : String.valueOf(v);
            if (s.equals(name)) return state.setValue(p, v);
        }
        return state;
    }
}
