// Stand-in for Minecraft's StructurePiece: one built part of a structure, with its box.
package net.minecraft.world.level.levelgen.structure;

public class StructurePiece {
    private final BoundingBox boundingBox;

    public StructurePiece(BoundingBox boundingBox) { this.boundingBox = boundingBox; }

    public BoundingBox getBoundingBox() { return boundingBox; }
}
