package com.beldaria.singularity_iteration.common.suit;

import com.beldaria.singularity_iteration.common.suit.core.FrameCores;
import com.beldaria.singularity_iteration.common.suit.nano.NanoSuit;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** The suit's per-player server tick: the running units pay their drain, then the frame cores and the nano suit tick. */
@EventBusSubscriber(modid = "mio_icif")
public final class SuitServer {
    private SuitServer() {}

    @SubscribeEvent
    static void onPlayerTick(PlayerTickEvent.Post event) {
        // Server side only, so the client's own player tick is skipped.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        for (SuitModuleType type : SuitModuleType.values()) {
            // Types with no drain are skipped before the activity check.
            if (type.drainPerTick() == 0L || !SuitModules.isActive(player, type)) continue;
            ItemStack piece = SuitModules.wornPieceWith(player, type);
            // The drain follows the tier of the unit on the worn piece that carries it.
            SuitModules.extract(player, piece, SuitModules.drain(type, SuitModules.tier(piece, type.id())));
        }
        FrameCores.tick(player);
        NanoSuit.tick(player);
    }

    /**
     * The unit vector from the player toward where the hit came from: the shot or the attacker, else straight ahead
     * (a hit with no entity behind it, like a fall, has no side).
     */
    public static Vec3 hitDirection(ServerPlayer player, DamageSource source) {
        // The direct entity comes first, so a projectile's own position sets the direction rather
        // than its shooter's.
        Entity from = source.getDirectEntity() != null ? source.getDirectEntity() : source.getEntity();
        Vec3 d = from == null ? Vec3.ZERO : from.position().subtract(player.position());
        // A source at the player's position, or none at all (Vec3.ZERO), has no usable direction.
        // Normalising it would not give a unit vector, so the look vector stands in.
        return d.lengthSqr() < 1.0E-6 ? player.getLookAngle() : d.normalize();
    }
}
