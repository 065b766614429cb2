// Stand-in for Minecraft's LivingEntity: an entity with health, hits, attributes, the items it holds and wears, and movement by its motion.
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
}
