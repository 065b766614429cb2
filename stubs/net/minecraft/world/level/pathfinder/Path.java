// Stand-in for Minecraft's Path: the block positions a mob walks through, and the next one it heads for.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;

public class Path {
    private final List<BlockPos> nodes;
    private int next;

    public Path(List<BlockPos> nodes) { this.nodes = List.copyOf(nodes); }

    public int getNodeCount() { return nodes.size(); }
    public BlockPos getNodePos(int index) { return nodes.get(index); }
    public int getNextNodeIndex() { return next; }
    public void advance() { next++; }
    public boolean isDone() { return next >= nodes.size(); }
}
