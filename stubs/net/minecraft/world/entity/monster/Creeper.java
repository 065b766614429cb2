// Stand-in for Minecraft's Creeper: a hostile mob that swells while its target is within three blocks and explodes after 30 ticks of swelling.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Creeper extends Mob implements Enemy {
    private static final int MAX_SWELL = 30;
    private int swell;
    private int swellDir = -1;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    /** 1 while swelling, -1 while calming down. */
    public int getSwellDir() { return swellDir; }
    public void setSwellDir(int dir) { swellDir = dir; }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        setSwellDir(getTarget() != null && distanceToSqr(getTarget()) < 9.0 ? 1 : -1);
        swell = Math.max(0, swell + swellDir);
        if (swell >= MAX_SWELL) {
            // The stand-in keeps no mob-griefing rule: a creeper blast breaks blocks.
            level().explode(this, getX(), getY(), getZ(), 3.0F, Level.ExplosionInteraction.BLOCK);
            discard();
        }
    }
}
