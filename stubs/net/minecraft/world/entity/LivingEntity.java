// Stand-in for Minecraft's LivingEntity: an entity with health, hits, attributes, the items it holds and wears, movement by its motion; death, who hurt whom last, the swing and line of sight.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = 20F;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0F, health); }
    private final java.util.Map<EquipmentSlot, net.minecraft.world.item.ItemStack> equipment = new java.util.EnumMap<>(EquipmentSlot.class);

    public net.minecraft.world.item.ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, net.minecraft.world.item.ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, net.minecraft.world.item.ItemStack stack) { equipment.put(slot, stack); }

    private final java.util.Map<net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute>,
            net.minecraft.world.entity.ai.attributes.AttributeInstance> attributes = new java.util.HashMap<>();

    /** The entity's instance of the attribute, made at its default on first use. */
    public net.minecraft.world.entity.ai.attributes.AttributeInstance getAttribute(
            net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, net.minecraft.world.entity.ai.attributes.AttributeInstance::new);
    }

    public float getMaxHealth() {
        return (float) getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).getValue();
    }

    public void heal(float amount) {
        if (getHealth() > 0F) setHealth(Math.min(getMaxHealth(), getHealth() + amount));
    }

    public net.minecraft.world.damagesource.DamageSources damageSources() { return new net.minecraft.world.damagesource.DamageSources(); }

    /** A hit: listeners may change or cancel it, then it takes health; false when nothing landed. */
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        if (!isAlive() || isInvulnerable() && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled() || event.getAmount() <= 0F) return false;
        setHealth(getHealth() - event.getAmount());
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
            attacker.setLastHurtMob(this);
        }
        if (getHealth() <= 0F) die(source);
        return true;
    }

    /** A moving entity travels by its motion with gravity and drag until a whole block stops it; one at rest stays put. */
    @Override
    public void tick() {
        super.tick();
        net.minecraft.world.phys.Vec3 motion = getDeltaMovement();
        if (motion.x == 0 && motion.y == 0 && motion.z == 0) return;
        net.minecraft.world.phys.Vec3 next = position().add(motion);
        net.minecraft.core.BlockPos into = net.minecraft.core.BlockPos.containing(next.x, next.y, next.z);
        if (level().getBlockState(into).isCollisionShapeFullBlock(level(), into)) {
            setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            return;
        }
        setPos(next.x, next.y, next.z);
        setDeltaMovement(motion.x * 0.91, (motion.y - 0.08) * 0.98, motion.z * 0.91);
    }

    public boolean isAlive() { return !isRemoved() && health > 0F; }

    // The wingman's part: who hurt whom last and when, the swing, body and head yaw, death, sight and the mob hooks.
    public float yBodyRot, yHeadRot;
    public boolean swinging;
    public int swingTime;
    private LivingEntity lastHurtByMob, lastHurtMob;
    private int lastHurtByMobTimestamp, lastHurtMobTimestamp;

    public double getAttributeValue(net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute) {
        return getAttribute(attribute).getValue();
    }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public void setLastHurtByMob(LivingEntity attacker) {
        lastHurtByMob = attacker;
        lastHurtByMobTimestamp = tickCount;
    }

    public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public int getLastHurtMobTimestamp() { return lastHurtMobTimestamp; }
    public void setLastHurtMob(Entity target) {
        lastHurtMob = target instanceof LivingEntity living ? living : null;
        lastHurtMobTimestamp = tickCount;
    }

    public void swing(net.minecraft.world.InteractionHand hand) { swing(hand, false); }
    public void swing(net.minecraft.world.InteractionHand hand, boolean updateSelf) {
        swinging = true;
        swingTime = 0;
    }

    /** Death: a mob is removed as killed; a player stays (the stand-in keeps no respawn). */
    public void die(net.minecraft.world.damagesource.DamageSource source) {
        if (!isRemoved() && !(this instanceof net.minecraft.world.entity.player.Player)) remove(RemovalReason.KILLED);
    }

    /** Knockback a hit adds; the stand-in's attributes carry none. */
    protected float getKnockback(Entity target, net.minecraft.world.damagesource.DamageSource source) { return 0F; }

    public boolean canTakeItem(net.minecraft.world.item.ItemStack stack) { return true; }

    @Override
    public boolean isPushable() { return isAlive(); }

    /** Moves by the motion. */
    public void travel(net.minecraft.world.phys.Vec3 input) { move(MoverType.SELF, getDeltaMovement()); }

    /** Eye to eye, no block with collision in between (walked in quarter-block steps). */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        net.minecraft.world.phys.Vec3 from = getEyePosition(), to = other.getEyePosition();
        int steps = (int) Math.ceil(from.distanceTo(to) / 0.25);
        for (int i = 1; i < steps; i++) {
            net.minecraft.world.phys.Vec3 at = from.add(to.subtract(from).scale((double) i / steps));
            net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.containing(at.x, at.y, at.z);
            if (level().getBlockState(pos).isCollisionShapeFullBlock(level(), pos)) return false;
        }
        return true;
    }
}
