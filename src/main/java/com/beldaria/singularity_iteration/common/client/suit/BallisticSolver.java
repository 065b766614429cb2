package com.beldaria.singularity_iteration.common.client.suit;

import com.beldaria.singularity_iteration.core.api.item.BallisticProfile;
import com.beldaria.singularity_iteration.core.api.item.IWeaponItem;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.TridentItem;

import org.jetbrains.annotations.Nullable;

/** The flight constants of what the local player holds: learned from its own shots, else the weapon's known ones. */
public final class BallisticSolver {
    private BallisticSolver() {}

    /** Launch speed, gravity and drag in blocks per tick; {@code ready} once the draw is full. */
    public record Profile(String source, double speed, double gravity, double drag, double waterDrag, boolean ready) {}

    /** Ticks a bow takes to reach full draw. */
    private static final int BOW_DRAW = 20;

    /** The profile for the stack, or null when it shoots nothing the solver knows. */
    public static @Nullable Profile profile(LocalPlayer player, ItemStack stack) {
        if (stack.isEmpty()) return null;
        // Use ticks count only when the stack in use is this very instance (a reference check);
        // any other stack reads as undrawn, 0 ticks.
        int use = player.isUsingItem() && player.getUseItem() == stack ? player.getTicksUsingItem() : 0;
        // Constants learned from the player's own shots win over every built-in profile below.
        Profile learned = LearnedBallistics.profile(stack, use);
        if (learned != null) return learned;
        if (stack.getItem() instanceof IWeaponItem w) {
            // A ranged mod weapon with a positive speed flies flat: zero gravity and drag factors
            // of 1.0. It is ready whenever the weapon says it can shoot.
            return w.isRanged() && w.projectileSpeed() > 0
                    ? new Profile("WEAPON", w.projectileSpeed(), 0.0, 1.0, 1.0, w.canShoot(stack)) : null;
        }
        // The order of these tests matters: a crossbow is also a ProjectileWeaponItem, so it must
        // be matched before the generic bow case.
        if (stack.getItem() instanceof TridentItem) return new Profile("TRIDENT", 2.5, 0.05, 0.99, 0.99, true);
        if (stack.getItem() instanceof CrossbowItem) return new Profile("CROSSBOW", 3.15, 0.05, 0.99, 0.6, true);
        if (stack.getItem() instanceof ProjectileWeaponItem) {
            // Launch speed scales 3.0 by the draw power at the current use ticks. The bow is ready
            // only once it has been drawn for BOW_DRAW ticks.
            return new Profile("BOW", 3.0 * BallisticProfile.drawPower(use, BOW_DRAW), 0.05, 0.99, 0.6, use >= BOW_DRAW);
        }
        return null;
    }
}
