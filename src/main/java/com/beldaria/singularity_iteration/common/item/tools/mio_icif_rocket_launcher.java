/*
 * Fires rockets through one shared path. use calls fireFrom for the player on the server and
 * applies the returned cooldown. fireFrom returns -1 without spending or spawning when it runs on
 * a client, when the direction is near zero or when shoot refuses. Otherwise it spawns a rocket at
 * the shooter's eyes, aimed along the normalised direction at projectileSpeed with no spread, and
 * returns the fire rate. The harm comes from the rocket's explosion, not from getDamage.
 */
package com.beldaria.singularity_iteration.common.item.tools;

import com.beldaria.singularity_iteration.common.entity.mio_icif_entities;
import com.beldaria.singularity_iteration.core.api.item.IWeaponItem;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The rocket launcher: each shot draws its EU and fires a rocket that explodes where it lands.
 */
public class mio_icif_rocket_launcher extends mio_icif_tool_elc implements IWeaponItem {
    private static final int MAX_ENERGY = 200000;
    private static final int ENERGY_PER_SHOT = 2000;

    public mio_icif_rocket_launcher(Properties properties) {
        // The arguments are a 200000 max, a full start, the name, a 200000 charge rate, a 2000
        // cost per use and tier 2.
        super(properties, MAX_ENERGY, MAX_ENERGY, "rocket_launcher", MAX_ENERGY, ENERGY_PER_SHOT, 2);
    }

    /**
     * Zero because the rocket entity deals its harm through its explosion and never reads this
     * value.
     */
    @Override public float getDamage() { return 0.0F; }
    @Override public float getRange() { return 64.0F; }
    @Override public long getEnergyPerShot() { return ENERGY_PER_SHOT; }
    @Override public boolean isRanged() { return true; }
    @Override public int getFireRate() { return 30; }
    @Override public double projectileSpeed() { return 1.5; }

    /** A right-click fires along the look and waits out the fire rate; an empty weapon refuses. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client reports success without firing, and the server decides the shot.
        if (level.isClientSide) return InteractionResultHolder.success(stack);
        int fireRate = fireFrom(stack, player, player.getLookAngle(), hand == InteractionHand.MAIN_HAND);
        // A negative result means nothing fired, so no cooldown is applied.
        if (fireRate < 0) return InteractionResultHolder.fail(stack);
        player.getCooldowns().addCooldown(this, fireRate);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public int fireFrom(ItemStack stack, LivingEntity shooter, Vec3 direction, boolean mainHand) {
        // The checks run before shoot, so no EU is drawn on the client or for a near-zero
        // direction that could not be normalised.
        if (shooter.level().isClientSide || direction.lengthSqr() < 1.0e-6 || !shoot(stack)) return -1;
        Vec3 d = direction.normalize();
        var shot = new mio_icif_rocket_entity(mio_icif_entities.ROCKET.get(), shooter, shooter.level());
        // At 1.5 blocks per tick with zero inaccuracy, the rocket flies exactly along d.
        shot.shoot(d.x, d.y, d.z, (float) projectileSpeed(), 0.0F);
        shooter.level().addFreshEntity(shot);
        return getFireRate();
    }
}
