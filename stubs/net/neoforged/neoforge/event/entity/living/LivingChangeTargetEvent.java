// Stand-in for NeoForge's LivingChangeTargetEvent: a mob is about to take a new target; cancelled, it keeps the old one.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingChangeTargetEvent extends LivingEvent implements ICancellableEvent {
    private final LivingEntity originalTarget;
    private LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, LivingEntity target) {
        super(entity);
        this.originalTarget = target;
        this.newTarget = target;
    }

    public LivingEntity getNewAboutToBeSetTarget() { return newTarget; }
    public void setNewAboutToBeSetTarget(LivingEntity target) { newTarget = target; }
    public LivingEntity getOriginalAboutToBeSetTarget() { return originalTarget; }
}
