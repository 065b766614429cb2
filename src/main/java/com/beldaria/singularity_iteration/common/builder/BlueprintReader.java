package com.beldaria.singularity_iteration.common.builder;

import com.beldaria.singularity_iteration.common.Singularity_Iteration;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.FMLPaths;

import org.jetbrains.annotations.Nullable;

/**
 * Reads schematics into a {@link Blueprint}.
 *
 * <p>.nbt/.litematic files in {@code <gamedir>/schematics/} are parsed read-only;
 * Create schematic cards are read from {@code schematics/uploaded/<owner>/}.
 *
 * <p>Every parse path here is bounded: file size, NBT quota and block count.
 */
public final class BlueprintReader {

    private BlueprintReader() {}

    /** Max accepted file bytes. */
    static final long MAX_FILE_BYTES = 16L * 1024 * 1024;

    /** Max decompressed NBT bytes (NbtAccounter quota). */
    static final long NBT_QUOTA = 256L * 1024 * 1024;

    public static Path folder() {
        return FMLPaths.GAMEDIR.get().resolve("schematics").toAbsolutePath().normalize();
    }

    /** Sorted, capped list of loadable file names. Empty if the folder doesn't exist. */
    public static List<String> list() {
        var dir = folder();
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(Files::isRegularFile)
                    .map(p -> p.getFileName().toString())
                    .filter(n -> n.endsWith(".nbt") || n.endsWith(".litematic"))
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .limit(256)
                    .toList();
        } catch (IOException e) {
            return List.of();
        }
    }

    /** Path containment → decompress → dispatch. Null on any failure. */
    @Nullable
    public static Blueprint readFile(String name, HolderGetter<Block> blocks) {
        var dir = folder();
        var resolved = dir.resolve(name).normalize();
        // The normalized path must stay inside the folder and sit directly in it, so names such as
        // "../x" or "sub/x" are rejected.
        if (!resolved.startsWith(dir) || !resolved.getParent().equals(dir)) return null;   // no traversal, one level
        return read(resolved, name, blocks);
    }

    /** Decompress + dispatch; also used for Create's uploaded schematics. Null on any failure. */
    @Nullable
    static Blueprint read(Path file, String name, HolderGetter<Block> blocks) {
        try {
            // File size is checked before decompressing, and the NBT quota bounds the decompressed
            // data as well.
            if (!Files.isRegularFile(file) || Files.size(file) > MAX_FILE_BYTES) return null;
            CompoundTag root;
            try (InputStream in = Files.newInputStream(file)) {
                root = NbtIo.readCompressed(in, NbtAccounter.create(NBT_QUOTA));
            }
            // The extension picks the format; everything that isn't .litematic is parsed as a
            // structure-block file.
            return name.endsWith(".litematic") ? litematic(root, name, blocks) : structure(root, name, blocks);
        } catch (Exception e) {   // a corrupt file must never take the server down
            Singularity_Iteration.LOGGER.warn("Blueprint Builder: cannot read {}: {}", name, e.toString());
            return null;
        }
    }

    /** Vanilla structure-block format: uses the first entry of "palettes" if present, else "palette". */
    static Blueprint structure(CompoundTag root, String name, HolderGetter<Block> blocks) {
        // With several palettes only the first is used; a missing list yields an empty palette.
        ListTag paletteTag = root.contains("palettes", Tag.TAG_LIST)
                ? root.getList("palettes", Tag.TAG_LIST).getList(0)
                : root.getList("palette", Tag.TAG_COMPOUND);

        var palette = new BlockState[paletteTag.size()];
        for (int i = 0; i < palette.length; i++) {
            palette[i] = NbtUtils.readBlockState(blocks, paletteTag.getCompound(i));
        }

        ListTag size = root.getList("size", Tag.TAG_INT);
        var entries = new ArrayList<Blueprint.Entry>();
        ListTag blockList = root.getList("blocks", Tag.TAG_COMPOUND);
        // Reading stops at MAX_BLOCKS, so oversized files are truncated, not rejected.
        for (int i = 0; i < blockList.size() && entries.size() < Blueprint.MAX_BLOCKS; i++) {
            var b = blockList.getCompound(i);
            int index = b.getInt("state");
            // Out-of-range palette indices are skipped rather than thrown, and air never becomes
            // an entry.
            if (index < 0 || index >= palette.length || palette[index].isAir()) continue;
            ListTag pos = b.getList("pos", Tag.TAG_INT);
            entries.add(new Blueprint.Entry(
                    new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2)), palette[index]));
        }
        return new Blueprint(name, List.copyOf(entries),
                new Vec3i(size.getInt(0), size.getInt(1), size.getInt(2)));
    }

    /**
     * Litematica multi-region: bits come from the palette size; the merged
     * print is shifted so its minimum corner is the origin; the TileEntities
     * list is ignored.
     */
    static Blueprint litematic(CompoundTag root, String name, HolderGetter<Block> blocks) {
        CompoundTag regions = root.getCompound("Regions");
        var raw = new ArrayList<Blueprint.Entry>();
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;

        for (var key : regions.getAllKeys()) {
            CompoundTag r = regions.getCompound(key);
            CompoundTag p = r.getCompound("Position");
            CompoundTag s = r.getCompound("Size");
            int sx = s.getInt("x"), sy = s.getInt("y"), sz = s.getInt("z");
            int ax = Math.abs(sx), ay = Math.abs(sy), az = Math.abs(sz);
            // Regions with a zero extent hold no blocks and are skipped.
            if (ax == 0 || ay == 0 || az == 0) continue;

            // With a negative size the region's position is its far corner; for example x=10 and
            // sx=-4 give an origin of 7, covering 7 to 10.
            int ox = p.getInt("x") + (sx < 0 ? sx + 1 : 0);   // a negative size extends toward lower coordinates
            int oy = p.getInt("y") + (sy < 0 ? sy + 1 : 0);
            int oz = p.getInt("z") + (sz < 0 ? sz + 1 : 0);

            ListTag paletteTag = r.getList("BlockStatePalette", Tag.TAG_COMPOUND);
            var palette = new BlockState[paletteTag.size()];
            for (int i = 0; i < palette.length; i++) {
                palette[i] = NbtUtils.readBlockState(blocks, paletteTag.getCompound(i));
            }

            long[] data = r.getLongArray("BlockStates");
            int bits = LitematicBits.bitsFor(palette.length);
            long volume = (long) ax * ay * az;
            // A packed array too short for the region's volume is skipped instead of reading past
            // its end.
            if (!LitematicBits.fits(data, bits, volume)) continue;

            for (long i = 0; i < volume && raw.size() < Blueprint.MAX_BLOCKS; i++) {
                int v = LitematicBits.get(data, bits, i);
                // Packed values can exceed the palette length when spare bit patterns occur; those
                // are ignored.
                if (v >= palette.length || palette[v].isAir()) continue;
                // Litematica order is x fastest, then z, then y; with ax=3, az=2, index 7 gives
                // x=1, z=0, y=1.
                int x = (int) (i % ax), z = (int) (i / ax % az), y = (int) (i / ((long) ax * az));
                var at = new BlockPos(ox + x, oy + y, oz + z);
                raw.add(new Blueprint.Entry(at, palette[v]));
                minX = Math.min(minX, at.getX()); minY = Math.min(minY, at.getY()); minZ = Math.min(minZ, at.getZ());
                maxX = Math.max(maxX, at.getX()); maxY = Math.max(maxY, at.getY()); maxZ = Math.max(maxZ, at.getZ());
            }
        }
        // An empty print gets zero size, which keeps MAX_VALUE minima from reaching the shift
        // below.
        if (raw.isEmpty()) return new Blueprint(name, List.of(), Vec3i.ZERO);
        var entries = new ArrayList<Blueprint.Entry>(raw.size());
        // Regions are merged, then shifted so the overall minimum corner becomes 0,0,0.
        for (var e : raw) entries.add(new Blueprint.Entry(e.pos().offset(-minX, -minY, -minZ), e.state()));
        return new Blueprint(name, List.copyOf(entries),
                new Vec3i(maxX - minX + 1, maxY - minY + 1, maxZ - minZ + 1));
    }

    // ---- Create schematic cards ----
    //
    // The card's data components are looked up by id and the paste math is done here.

    public record CreatePlacement(Blueprint blueprint, BlockPos anchor, Rotation rotation, Mirror mirror) {}

    /** True if the stack is a Create schematic — the menu's slot filter (cheap, no parse). */
    public static boolean isCreateSchematic(ItemStack stack) {
        return component(stack, "schematic_file") instanceof String;
    }

    /**
     * Parses a create schematic card into a placement. Only a deployed
     * (placed + anchored) card is printable.
     * Null if any component is missing, the file is gone, or the path escapes.
     */
    @Nullable
    public static CreatePlacement readCreate(ItemStack stack, HolderGetter<Block> blocks) {
        if (!(component(stack, "schematic_file") instanceof String file)
                || !(component(stack, "schematic_owner") instanceof String owner)) return null;
        // Only a deployed card has a valid anchor, so undeployed cards are refused.
        if (!Boolean.TRUE.equals(component(stack, "schematic_deployed"))) return null;
        if (!(component(stack, "schematic_anchor") instanceof BlockPos anchor)) return null;
        var rotation = component(stack, "schematic_rotation") instanceof Rotation r ? r : Rotation.NONE;
        var mirror = component(stack, "schematic_mirror") instanceof Mirror m ? m : Mirror.NONE;

        var dir = FMLPaths.GAMEDIR.get().resolve("schematics").resolve("uploaded").toAbsolutePath().normalize();
        var path = dir.resolve(owner).resolve(file).normalize();
        // The owner and file values come from item data, so the resolved path must remain under
        // uploaded.
        if (!path.startsWith(dir)) return null;   // hostile component values must not escape the folder
        var bp = read(path, file, blocks);
        return bp == null ? null : new CreatePlacement(bp, anchor, rotation, mirror);
    }

    /**
     * Looks up the Create data component {@code create:<path>} on the stack;
     * null if the type isn't registered or the stack lacks it.
     */
    @Nullable
    private static Object component(ItemStack stack, String path) {
        // Looked up by id so the code works without a compile dependency on Create; when Create is
        // absent every lookup yields null.
        DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(
                ResourceLocation.fromNamespaceAndPath("create", path));
        return type == null ? null : stack.get(type);
    }
}
