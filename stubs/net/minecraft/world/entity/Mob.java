// Stand-in for Minecraft's Mob: a living entity with its type's attributes, a target it moves straight toward (its navigation's one-node path) and strikes in reach, the server AI step, persistence, its saved equipment, loot pickup, drop chances and the interaction hook.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Mob extends LivingEntity {
    /** Blocks a tick a mob walks toward its target (a zombie's pace); the stand-in searches no path. */
    private static final double CHASE_SPEED = 0.23;
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean canPickUpLoot;
    private final float[] dropChances = new float[EquipmentSlot.values().length];
    private int attackCooldown;
    private final net.minecraft.world.entity.ai.navigation.PathNavigation navigation = new net.minecraft.world.entity.ai.navigation.PathNavigation(this);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        java.util.Arrays.fill(dropChances, 0.085F);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        if (supplier != null) {
            supplier.values().forEach((attribute, base) -> getAttribute(attribute).setBaseValue(base));
            setHealth(getMaxHealth());
        }
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        // Only three attributes here; Minecraft's set also holds follow range, movement speed and
        // more.
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.ARMOR).add(Attributes.KNOCKBACK_RESISTANCE);
    }

    public net.minecraft.world.entity.ai.navigation.PathNavigation getNavigation() { return navigation; }

    /** The armour and hand items are saved with the mob, by slot name. */
    @Override
    protected void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        net.minecraft.nbt.CompoundTag equipment = new net.minecraft.nbt.CompoundTag();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (!getItemBySlot(slot).isEmpty()) equipment.put(slot.getName(), getItemBySlot(slot).save(level().registryAccess()));
        }
        tag.put("Equipment", equipment);
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        net.minecraft.nbt.CompoundTag equipment = tag.getCompound("Equipment");
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (equipment.contains(slot.getName())) setItemSlot(slot, net.minecraft.world.item.ItemStack.parseOptional(level().registryAccess(), equipment.getCompound(slot.getName())));
        }
    }

    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }

    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public void setCanPickUpLoot(boolean canPickUpLoot) { this.canPickUpLoot = canPickUpLoot; }
    public boolean canPickUpLoot() { return canPickUpLoot; }
    public void setDropChance(EquipmentSlot slot, float chance) { dropChances[slot.ordinal()] = chance; }

    /** Whether the mob may despawn at this distance from the nearest player. */
    public boolean removeWhenFarAway(double distance) { return !persistenceRequired; }

    public boolean canBeLeashed() { return true; }

    /** Within reach: two blocks between the feet. */
    public boolean isWithinMeleeAttackRange(LivingEntity entity) { return distanceToSqr(entity) <= 4.0; }

    /** A strike with the mob's attack damage. */
    public boolean doHurtTarget(Entity target) {
        // No knockback or enchantment bonus here; Minecraft's strike adds both.
        return target.hurt(damageSources().mobAttack(this), (float) getAttribute(Attributes.ATTACK_DAMAGE).getValue());
    }

    /** A player's use on the mob: the mob's own answer. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        return isAlive() ? mobInteract(player, hand) : InteractionResult.PASS;
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** The mob's own AI of the tick, after its goals. */
    protected void customServerAiStep() {}

    /**
     * The goals: a mob with a live target in its level walks straight toward it and strikes it in reach once a second;
     * without one it walks on along its path.
     */
    protected void serverAiStep() {
        if (attackCooldown > 0) attackCooldown--;
        if (target != null && (!target.isAlive() || target.level() != level())) target = null;
        if (target != null) navigation.moveTo(target.blockPosition());
        navigation.tick();
        var path = navigation.getPath();
        if (target == null && path != null && !path.isDone()) {
            Vec3 to = net.minecraft.world.phys.Vec3.atBottomCenterOf(path.getNodePos(path.getNextNodeIndex())).subtract(position());
            Vec3 step = new Vec3(to.x, 0, to.z).normalize().scale(CHASE_SPEED);
            setDeltaMovement(step.x, getDeltaMovement().y, step.z);
        }
        if (target != null) {
            Vec3 to = target.position().subtract(position());
            Vec3 flat = new Vec3(to.x, 0, to.z);
            if (isWithinMeleeAttackRange(target)) {
                if (attackCooldown == 0) {
                    attackCooldown = 20;
                    doHurtTarget(target);
                }
            } else if (flat.lengthSqr() > 1.0E-4) {
                Vec3 step = flat.normalize().scale(CHASE_SPEED);
                setDeltaMovement(step.x, getDeltaMovement().y, step.z);
            }
        }
        customServerAiStep();
    }

    @Override
    public void tick() {
        if (!level().isClientSide && isAlive()) serverAiStep();
        super.tick();
    }
}
