// Stand-in for Minecraft's PathNavigation: the path a mob follows. The stand-in searches no path: a mob heads straight for its target's block, a one-node path.
package net.minecraft.world.entity.ai.navigation;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.Path;

public class PathNavigation {
    private final Mob mob;
    private Path path;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public Path getPath() { return path; }

    /** Heads straight for the block. */
    public void moveTo(BlockPos to) { path = new Path(List.of(to)); }

    /** Heads straight for the point's block (the speed is the mob's own in the stand-in). */
    public boolean moveTo(double x, double y, double z, double speed) {
        moveTo(BlockPos.containing(x, y, z));
        // Always true here, unlike Minecraft's, which gives false when no path is found.
        return true;
    }

    public void stop() { path = null; }

    /** The node is reached once the mob stands within a block of it. */
    public void tick() {
        if (path != null && !path.isDone() && mob.blockPosition().distManhattan(path.getNodePos(path.getNextNodeIndex())) <= 1) path.advance();
    }
}
