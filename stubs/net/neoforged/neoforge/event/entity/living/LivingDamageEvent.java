// Stand-in for NeoForge's LivingDamageEvent: the damage a hit is about to take from health (Pre), which listeners may change.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingDamageEvent extends LivingEvent {
    private final DamageSource source;

    protected LivingDamageEvent(LivingEntity entity, DamageSource source) {
        super(entity);
        this.source = source;
    }

    public DamageSource getSource() { return source; }

    public static class Pre extends LivingDamageEvent {
        private final float originalDamage;
        private float newDamage;

        /**
         * This stub takes the damage as a bare float; NeoForge's Pre is built from a
         * DamageContainer and exposes it through getContainer.
         */
        public Pre(LivingEntity entity, DamageSource source, float damage) {
            super(entity, source);
            this.originalDamage = damage;
            this.newDamage = damage;
        }

        public float getOriginalDamage() { return originalDamage; }
        public float getNewDamage() { return newDamage; }
        public void setNewDamage(float damage) { newDamage = damage; }
    }
}
