// Stand-in for Minecraft's Explosion: a blast that removes the blocks within its radius (all but blast-proof ones) and hurts the entities within twice the radius, less with distance.
package net.minecraft.world.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Explosion {
    /** Blocks at least this resistant (obsidian, bedrock) stand any blast. */
    private static final float BLAST_PROOF = 1200F;

    private final Level level;
    private final Entity source;
    private final double x, y, z;
    private final float radius;
    private final boolean breaksBlocks;

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean breaksBlocks) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.breaksBlocks = breaksBlocks;
    }

    public static net.minecraft.world.damagesource.DamageSource getDefaultDamageSource(Level level, Entity source) {
        return new net.minecraft.world.damagesource.DamageSource(net.minecraft.world.damagesource.DamageTypes.EXPLOSION, source, source);
    }

    /** The blocks go first, then the entities are hurt by the vanilla damage curve with full exposure. */
    public void explode() {
        if (breaksBlocks) {
            // Minecraft casts rays that block resistance wears down, and blasted blocks drop loot;
            // here every block in the sphere below the cutoff goes, dropping nothing.
            for (BlockPos pos : List.copyOf(level.blocks.keySet())) {
                double dx = pos.getX() + 0.5 - x, dy = pos.getY() + 0.5 - y, dz = pos.getZ() + 0.5 - z;
                BlockState state = level.getBlockState(pos);
                if (dx * dx + dy * dy + dz * dz <= radius * radius && !state.isAir()
                        && state.getBlock().getExplosionResistance() < BLAST_PROOF) {
                    level.removeBlock(pos, false);
                }
            }
        }
        double reach = radius * 2.0;
        for (Entity entity : level.getEntities()) {
            if (entity == source || entity.isRemoved() || entity.isInvulnerable()) continue;
            double distance = Math.sqrt(entity.distanceToSqr(x, y, z)) / reach;
            if (distance > 1.0) continue;
            double impact = 1.0 - distance;
            if (entity instanceof LivingEntity living) {
                living.setHealth(living.getHealth() - (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            } else if (entity instanceof ItemEntity) {
                entity.discard();
            }
        }
    }
}
