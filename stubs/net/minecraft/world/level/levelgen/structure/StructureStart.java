// Stand-in for Minecraft's StructureStart: a structure placed from one chunk, with its pieces; valid when it has any.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.world.level.ChunkPos;

public class StructureStart {
    private final Structure structure;
    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;

    public StructureStart(Structure structure, ChunkPos chunkPos, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.pieces = List.copyOf(pieces);
    }

    public boolean isValid() { return !pieces.isEmpty(); }
    public Structure getStructure() { return structure; }
    public ChunkPos getChunkPos() { return chunkPos; }
    public List<StructurePiece> getPieces() { return pieces; }

    /** The box around all pieces. */
    public BoundingBox getBoundingBox() {
        // This only unions the piece boxes. Minecraft lets the structure adjust the result and
        // caches it, and with no pieces it throws IllegalStateException rather than
        // IndexOutOfBoundsException.
        BoundingBox b = pieces.get(0).getBoundingBox();
        int x0 = b.minX(), y0 = b.minY(), z0 = b.minZ(), x1 = b.maxX(), y1 = b.maxY(), z1 = b.maxZ();
        for (StructurePiece p : pieces) {
            BoundingBox q = p.getBoundingBox();
            x0 = Math.min(x0, q.minX()); y0 = Math.min(y0, q.minY()); z0 = Math.min(z0, q.minZ());
            x1 = Math.max(x1, q.maxX()); y1 = Math.max(y1, q.maxY()); z1 = Math.max(z1, q.maxZ());
        }
        return new BoundingBox(x0, y0, z0, x1, y1, z1);
    }
}
