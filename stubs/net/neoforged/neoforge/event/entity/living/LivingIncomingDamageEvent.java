// Stand-in for NeoForge's LivingIncomingDamageEvent: a hit about to land on a living entity; its amount may be changed, its reductions scaled, or the hit cancelled.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Extends Event, not LivingEvent as NeoForge's does, so it keeps its own entity.
 */
public class LivingIncomingDamageEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;
    private final DamageSource source;
    private float amount;

    public LivingIncomingDamageEvent(LivingEntity entity, DamageSource source, float amount) {
        this.entity = entity;
        this.source = source;
        this.amount = amount;
    }

    public LivingEntity getEntity() { return entity; }
    public DamageSource getSource() { return source; }
    public float getAmount() { return amount; }
    public void setAmount(float amount) { this.amount = amount; }

    private final java.util.Map<net.neoforged.neoforge.common.damagesource.DamageContainer.Reduction,
            java.util.List<net.neoforged.neoforge.common.damagesource.IReductionFunction>> reductionModifiers = new java.util.EnumMap<>(
            net.neoforged.neoforge.common.damagesource.DamageContainer.Reduction.class);

    /** Scales the given reduction when it is worked out (the stand-in's hits reduce nothing, so they are only kept). */
    public void addReductionModifier(net.neoforged.neoforge.common.damagesource.DamageContainer.Reduction type,
                                     net.neoforged.neoforge.common.damagesource.IReductionFunction function) {
        reductionModifiers.computeIfAbsent(type, t -> new java.util.ArrayList<>()).add(function);
    }
}
