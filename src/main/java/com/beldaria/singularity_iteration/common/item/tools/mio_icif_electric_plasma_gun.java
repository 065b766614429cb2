package com.beldaria.singularity_iteration.common.item.tools;

import com.beldaria.singularity_iteration.common.entity.mio_icif_entities;
import com.beldaria.singularity_iteration.core.api.item.IWeaponItem;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The electric plasma gun: each shot draws its EU and fires an energy bolt that hurts what it hits and,
 * more lightly, what stands around it.
 */
public class mio_icif_electric_plasma_gun extends mio_icif_tool_elc implements IWeaponItem {
    private static final int MAX_ENERGY = 100000;
    private static final int ENERGY_PER_SHOT = 400;
    private static final int BEAM_COLOR = 0x66CCFF;

    public mio_icif_electric_plasma_gun(Properties properties) {
        super(properties, MAX_ENERGY, MAX_ENERGY, "electric_plasma_gun", MAX_ENERGY, ENERGY_PER_SHOT, 2);
    }

    @Override public float getDamage() { return 8.0F; }
    @Override public float getRange() { return 48.0F; }
    @Override public long getEnergyPerShot() { return ENERGY_PER_SHOT; }
    @Override public boolean isRanged() { return true; }
    @Override public int getFireRate() { return 8; }
    @Override public double projectileSpeed() { return 2.5; }

    /** A right-click fires along the look, paid through the weapon's energy saving, and waits out the fire rate; an empty weapon refuses. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success. Firing, payment and cooldown all happen on the server.
        if (level.isClientSide) return InteractionResultHolder.success(stack);
        // If shoot() refuses the stack, nothing is spawned and no cooldown is set.
        if (!shoot(stack)) return InteractionResultHolder.fail(stack);
        // The look vector is normalized so that projectileSpeed() alone sets the bolt's speed.
        Vec3 d = player.getLookAngle().normalize();
        var shot = new mio_icif_energy_bullet(mio_icif_entities.ENERGY_BULLET.get(), player, level);
        shot.setBeam(BEAM_COLOR, ENERGY_PER_SHOT);
        shot.setDamage(getDamage());
        shot.setMaxLife(maxLife());
        // Zero inaccuracy means the bolt flies exactly along the look.
        shot.shoot(d.x, d.y, d.z, (float) projectileSpeed(), 0.0F);
        level.addFreshEntity(shot);
        WeaponChargeFx.emit(player, hand, ENERGY_PER_SHOT, BEAM_COLOR);
        // The cooldown is 8 ticks, set only after a shot has left.
        player.getCooldowns().addCooldown(this, getFireRate());
        return InteractionResultHolder.consume(stack);
    }

    /** Another shooter (a wingman) fires through the mob shot path, which pays the EU and relays the FX itself. */
    @Override
    public int fireFrom(ItemStack stack, LivingEntity shooter, Vec3 direction, boolean mainHand) {
        return MobWeaponFire.energyBolt(this, stack, shooter, direction, mainHand, mio_icif_entities.ENERGY_BULLET.get(),
                ENERGY_PER_SHOT, BEAM_COLOR, getDamage(), maxLife(), (float) projectileSpeed(), bolt -> {},
                SoundEvents.CROSSBOW_SHOOT, 1.0F, 1.4F, getFireRate());
    }

    private int maxLife() {
        // Life in ticks is range over speed, rounded up. For example, 48 / 2.5 = 19.2, giving 20
        // ticks, or about 50 blocks of flight.
        return (int) Math.ceil(getRange() / projectileSpeed());
    }
}
