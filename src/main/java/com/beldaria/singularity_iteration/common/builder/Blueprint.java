package com.beldaria.singularity_iteration.common.builder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * A fully-decoded schematic: every non-air block with its local position and
 * resolved {@link BlockState}. Both reader formats collapse to this.
 */
public record Blueprint(String name, List<Entry> entries, Vec3i size) {

    public record Entry(BlockPos pos, BlockState state) {}

    /** Hard cap on blocks copied from one file. */
    public static final int MAX_BLOCKS = 256 * 1024;

    /**
     * Rotates/mirrors the print and pins its minimum corner at {@code origin}.
     */
    public List<Entry> place(BlockPos origin, Rotation rotation, Mirror mirror) {
        // The minimum is taken after transforming, since rotation or mirroring can make
        // coordinates negative; subtracting it pins the rotated print's lowest corner at origin.
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        // Transformed positions are cached so the second pass needn't transform again.
        var moved = new BlockPos[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            var p = StructureTemplate.transform(entries.get(i).pos(), mirror, rotation, BlockPos.ZERO);
            moved[i] = p;
            minX = Math.min(minX, p.getX());
            minY = Math.min(minY, p.getY());
            minZ = Math.min(minZ, p.getZ());
        }
        var out = new ArrayList<Entry>(entries.size());
        for (int i = 0; i < entries.size(); i++) {
            var p = moved[i].offset(-minX, -minY, -minZ).offset(origin);
            // Mirror is applied before rotate, matching the order used for positions, so facing
            // properties agree with where each block lands.
            out.add(new Entry(p, entries.get(i).state().mirror(mirror).rotate(rotation)));
        }
        return out;
    }

    /**
     * Rotates/mirrors the print about its LOCAL origin and places that origin at
     * {@code anchor} (used for Create schematic placements).
     */
    public List<Entry> placeAnchored(BlockPos anchor, Rotation rotation, Mirror mirror) {
        var out = new ArrayList<Entry>(entries.size());
        for (var e : entries) {
            // No re-normalisation here: a rotated print may extend below or behind the anchor, as
            // Create places it.
            var p = StructureTemplate.transform(e.pos(), mirror, rotation, BlockPos.ZERO).offset(anchor);
            out.add(new Entry(p, e.state().mirror(mirror).rotate(rotation)));
        }
        return out;
    }
}
