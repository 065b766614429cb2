// Stand-in for Minecraft's PrimedTnt: lit TNT that counts its fuse down (80 ticks by default) and then explodes with power 4.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
    private int fuse = 80;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) { super(type, level); }

    public int getFuse() { return fuse; }
    public void setFuse(int fuse) { this.fuse = fuse; }

    /**
     * This stub neither falls nor moves; Minecraft's falls.
     */
    @Override
    public void tick() {
        super.tick();
        if (--fuse <= 0) {
            discard();
            if (!level().isClientSide) level().explode(this, getX(), getY(), getZ(), 4.0F, Level.ExplosionInteraction.TNT);
        }
    }
}
