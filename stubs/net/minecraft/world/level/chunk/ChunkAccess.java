// Stand-in for Minecraft's ChunkAccess: a chunk's structure starts and its references to starts in other chunks.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkAccess {
    private final Map<Structure, StructureStart> starts = new HashMap<>();
    private final Map<Structure, LongSet> references = new HashMap<>();

    public StructureStart getStartForStructure(Structure structure) { return starts.get(structure); }

    public void setStartForStructure(Structure structure, StructureStart start) { starts.put(structure, start); }

    /**
     * Both this and getAllReferences return copies, so later changes don't show in them; Minecraft
     * returns unmodifiable live views.
     */
    public Map<Structure, StructureStart> getAllStarts() { return Map.copyOf(starts); }

    public void addReferenceForStructure(Structure structure, long startChunk) {
        references.computeIfAbsent(structure, s -> new LongOpenHashSet()).add(startChunk);
    }

    public Map<Structure, LongSet> getAllReferences() { return Map.copyOf(references); }
}
