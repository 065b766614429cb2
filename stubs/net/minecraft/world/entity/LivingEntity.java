// Stand-in for Minecraft's LivingEntity: an entity with health, hits (with their damage, knockback and fall events), effects, attributes, the items it holds and wears, movement by its motion; death, who hurt whom last, the swing (six ticks, its progress) and line of sight.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = 20F;
    /** Strafe and forward input, -1 to 1, as the movement keys set them. */
    public float xxa, zza;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public float getHealth() { return health; }
    /**
     * Only the floor of 0 is kept here; Minecraft also caps health at the maximum.
     */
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
        // No heal event is posted here, unlike NeoForge, which lets listeners change or cancel the
        // heal.
        if (getHealth() > 0F) setHealth(Math.min(getMaxHealth(), getHealth() + amount));
    }

    public net.minecraft.world.damagesource.DamageSources damageSources() { return new net.minecraft.world.damagesource.DamageSources(); }

    /** A hit: listeners may change or cancel it, then it takes health; false when nothing landed. */
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        // Armour, the invulnerability ticks after a hit and knockback are skipped here; Minecraft
        // applies all three.
        if (!isAlive() || isInvulnerable() && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled() || event.getAmount() <= 0F) return false;
        var damage = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Pre(this, source, event.getAmount()));
        setHealth(getHealth() - damage.getNewDamage());
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
            attacker.setLastHurtMob(this);
        }
        if (getHealth() <= 0F) die(source);
        return true;
    }

    /** The tick: effects, then the move of the tick through {@link #travel}. */
    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        oAttackAnim = attackAnim;
        if (swinging && ++swingTime >= SWING_TICKS) {
            swinging = false;
            swingTime = 0;
        }
        attackAnim = swinging ? swingTime / (float) SWING_TICKS : 0F;
        for (var instance : java.util.List.copyOf(effects.values())) if (!instance.tick()) removeEffect(instance.getEffect());
        travel(net.minecraft.world.phys.Vec3.ZERO);
    }

    /** A moving entity travels by its motion with gravity and drag until a whole block stops it; one at rest stays put. */
    public void travel(net.minecraft.world.phys.Vec3 input) {
        // The input is ignored here; Minecraft's travel moves by it.
        net.minecraft.world.phys.Vec3 motion = getDeltaMovement();
        if (motion.x == 0 && motion.y == 0 && motion.z == 0) return;
        net.minecraft.world.phys.Vec3 next = position().add(motion);
        net.minecraft.core.BlockPos into = net.minecraft.core.BlockPos.containing(next.x, next.y, next.z);
        if (level().getBlockState(into).isCollisionShapeFullBlock(level(), into)) {
            net.minecraft.core.BlockPos under = net.minecraft.core.BlockPos.containing(getX(), next.y, getZ());
            // A fall stopped by the block below lands on top of it.
            if (motion.y < 0 && level().getBlockState(under).isCollisionShapeFullBlock(level(), under)) setPos(getX(), under.getY() + 1, getZ());
            setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            if (motion.y < 0 && fallDistance > 0F) causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            resetFallDistance();
            return;
        }
        if (motion.y < 0) fallDistance -= (float) motion.y;
        setPos(next.x, next.y, next.z);
        setDeltaMovement(motion.x * 0.91, (motion.y - 0.08) * 0.98, motion.z * 0.91);
    }

    public boolean isAlive() { return !isRemoved() && health > 0F; }
    /** A living entity can be hit and picked while it is in the level. */
    @Override public boolean isPickable() { return !isRemoved(); }

    // The wingman's part: who hurt whom last and when, the swing, body and head yaw, death, sight and the mob hooks.
    public float yBodyRot, yBodyRotO, yHeadRot;
    public boolean swinging;
    public int swingTime;
    private static final int SWING_TICKS = 6;
    private float attackAnim, oAttackAnim;

    /** How far the swing has run, 0 to 1, between the last tick and this one. */
    public float getAttackAnim(float partialTick) {
        float from = oAttackAnim, to = attackAnim;
        if (to < from) to++;
        return from + (to - from) * partialTick;
    }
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
        // No loot drops and no death event is posted here; NeoForge posts LivingDeathEvent and
        // drops loot.
        if (!isRemoved() && !(this instanceof net.minecraft.world.entity.player.Player)) remove(RemovalReason.KILLED);
    }

    /** Knockback a hit adds; the stand-in's attributes carry none. */
    protected float getKnockback(Entity target, net.minecraft.world.damagesource.DamageSource source) { return 0F; }

    public boolean canTakeItem(net.minecraft.world.item.ItemStack stack) { return true; }

    @Override
    public boolean isPushable() { return isAlive(); }

    /** Leaps: 0.42 blocks a tick upward; NeoForge's jump event follows. */
    public void jumpFromGround() {
        net.minecraft.world.phys.Vec3 v = getDeltaMovement();
        // Jump boost and the sprint push are left out here; Minecraft adds both.
        setDeltaMovement(v.x, 0.42, v.z);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingEvent.LivingJumpEvent(this));
    }

    /** Eye to eye, no block with collision in between (walked in quarter-block steps). */
    public boolean hasLineOfSight(Entity other) {
        if (!level().isSameWorld(other.level())) return false;
        net.minecraft.world.phys.Vec3 from = getEyePosition(), to = other.getEyePosition();
        // Only full collision blocks stop the sight here, with no range limit; Minecraft clips
        // against block shapes and gives false past 128 blocks.
        int steps = (int) Math.ceil(from.distanceTo(to) / 0.25);
        for (int i = 1; i < steps; i++) {
            net.minecraft.world.phys.Vec3 at = from.add(to.subtract(from).scale((double) i / steps));
            net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.containing(at.x, at.y, at.z);
            if (level().getBlockState(pos).isCollisionShapeFullBlock(level(), pos)) return false;
        }
        return true;
    }
    public int invulnerableTime;

    private final java.util.Map<net.minecraft.world.effect.MobEffect, net.minecraft.world.effect.MobEffectInstance> effects = new java.util.LinkedHashMap<>();

    /** Puts the effect on (with its attribute changes) unless a listener refuses it; a new instance replaces the old. */
    public boolean addEffect(net.minecraft.world.effect.MobEffectInstance instance, Entity source) {
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.MobEffectEvent.Applicable(this, instance));
        if (event.getResult() == net.neoforged.neoforge.event.entity.living.MobEffectEvent.Applicable.Result.DO_NOT_APPLY) return false;
        var effect = instance.getEffect().value();
        // A present effect is replaced outright here; Minecraft merges the two and keeps the
        // stronger or longer one.
        effects.put(effect, instance);
        effect.modifiers().forEach((attribute, modifier) -> getAttribute(attribute).addOrUpdateTransientModifier(modifier));
        return true;
    }
    public boolean addEffect(net.minecraft.world.effect.MobEffectInstance instance) { return addEffect(instance, null); }
    public boolean hasEffect(net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect) { return effects.containsKey(effect.value()); }
    public net.minecraft.world.effect.MobEffectInstance getEffect(net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect) {
        return effects.get(effect.value());
    }
    public boolean removeEffect(net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect) {
        var removed = effects.remove(effect.value());
        if (removed != null) effect.value().modifiers().forEach((attribute, modifier) -> getAttribute(attribute).removeModifier(modifier.id()));
        return removed != null;
    }

    /** A landing after falling the distance: listeners may change or cancel it; past 3 blocks each block costs a point. */
    public boolean causeFallDamage(float distance, float multiplier, net.minecraft.world.damagesource.DamageSource source) {
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingFallEvent(this, distance, multiplier));
        if (event.isCanceled()) return false;
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        return damage > 0 && hurt(source, damage);
    }
    /**
     * Always false here; Minecraft's reads the sleeping pose and elytra flight.
     */
    public boolean isSleeping() { return false; }
    public boolean isFallFlying() { return false; }
    private net.minecraft.world.item.ItemStack useItem = net.minecraft.world.item.ItemStack.EMPTY;
    private int useStart;

    /** Starts using (drawing, eating) the stack; it counts in the entity's ticks until it stops. */
    public void startUsingItem(net.minecraft.world.item.ItemStack stack) { useItem = stack; useStart = tickCount; }
    public void stopUsingItem() { useItem = net.minecraft.world.item.ItemStack.EMPTY; }
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public net.minecraft.world.item.ItemStack getUseItem() { return useItem; }
    public int getTicksUsingItem() { return isUsingItem() ? tickCount - useStart : 0; }

    public net.minecraft.world.item.ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public net.minecraft.world.item.ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    /** The arm the main hand is on: the right, the game's default (the stand-in keeps no left-handed setting). */
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    /** Pushed away from (x, z) by the strength, less the knockback resistance; half the old motion is kept, and a grounded entity hops. */
    public void knockback(double strength, double x, double z) {
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent(this, (float) strength, x, z));
        if (event.isCanceled()) return;
        strength = event.getStrength();
        strength *= 1.0 - getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE).getValue();
        if (strength <= 0 || x * x + z * z < 1.0E-5) return;
        net.minecraft.world.phys.Vec3 old = getDeltaMovement();
        net.minecraft.world.phys.Vec3 push = new net.minecraft.world.phys.Vec3(x, 0, z).normalize().scale(strength);
        setDeltaMovement(old.x / 2 - push.x, onGround() ? Math.min(0.4, old.y / 2 + strength) : old.y, old.z / 2 - push.z);
        hurtMarked = true;
    }
}
