// Stand-in for Minecraft's Creeper: a hostile mob that swells while its target is within three blocks and explodes after 30 ticks of swelling.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Creeper extends Mob implements Enemy {
    private static final int MAX_SWELL = 30;
    private int swell, oldSwell;
    private int swellDir = -1;
    /** Lightning charges a creeper; the stand-in has none, so none is charged. */
    private boolean powered;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    /** 1 while swelling, -1 while calming down. */
    public int getSwellDir() { return swellDir; }
    public void setSwellDir(int dir) { swellDir = dir; }
    /** How far the swell has gone, 0 to 1, between the last tick and this one. */
    public float getSwelling(float partial) { return (oldSwell + (swell - oldSwell) * partial) / MAX_SWELL; }
    public boolean isPowered() { return powered; }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Calms down once the target is past three blocks; Minecraft's keeps swelling out to
        // seven.
        setSwellDir(getTarget() != null && distanceToSqr(getTarget()) < 9.0 ? 1 : -1);
        oldSwell = swell;
        swell = Math.max(0, swell + swellDir);
        if (swell >= MAX_SWELL) {
            // The stand-in keeps no mob-griefing rule: a creeper blast breaks blocks.
            level().explode(this, getX(), getY(), getZ(), 3.0F, Level.ExplosionInteraction.BLOCK);
            discard();
        }
    }
}
