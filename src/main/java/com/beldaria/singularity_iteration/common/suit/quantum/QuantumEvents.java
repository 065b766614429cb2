package com.beldaria.singularity_iteration.common.suit.quantum;

import com.beldaria.singularity_iteration.common.suit.SuitRegistry;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** The quantum suit's game hooks: the core's player tick, the volley's server tick, phase immunity, the decoy, and clean-up. */
@EventBusSubscriber(modid = "mio_icif")
public final class QuantumEvents {
    private QuantumEvents() {}

    @SubscribeEvent
    static void onPlayerTick(PlayerTickEvent.Post event) {
        // Server players only.
        if (event.getEntity() instanceof ServerPlayer player) QuantumCore.tick(player);
    }

    @SubscribeEvent
    static void onServerTick(ServerTickEvent.Post event) {
        QuantumVolley.tick(event.getServer());
    }

    /** A phased player takes no hit; the stopped damage charges the phase counter and the resonance. */
    @SubscribeEvent
    static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !QuantumCore.phased(player)) return;
        // Read before cancelling, and passed unchanged to both synergies.
        float amount = event.getAmount();
        event.setCanceled(true);
        QuantumSynergies.absorbed(player, QuantumCore.state(player), amount);
        QuantumSynergies.deflected(player, amount);
    }

    /** A mob the player's decoy has drawn off does not turn back onto the player. */
    @SubscribeEvent
    static void onChangeTarget(LivingChangeTargetEvent event) {
        // Only a switch onto a server player the mob was drawn from is cancelled; every other
        // retarget goes through.
        if (event.getEntity() instanceof Mob mob && event.getNewAboutToBeSetTarget() instanceof ServerPlayer player
                && QuantumSynergies.drawnByDecoy(mob, player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Volley entries are dropped for every leaving player. The core clean-up runs only if the
        // player already has a quantum core, since getExistingDataOrNull does not create one.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        QuantumVolley.forget(player.getUUID());
        QuantumCoreState s = player.getExistingDataOrNull(SuitRegistry.QUANTUM_CORE);
        if (s == null) return;
        QuantumField.stop(player, s, 1);
        QuantumDilation.end(player, s, false);
    }

    @SubscribeEvent
    static void onStopping(ServerStoppingEvent event) {
        // Volley state and the tick rate are server-wide, so they are reset when the server stops
        // rather than per player.
        QuantumVolley.clear();
        QuantumDilation.restoreTickRate(event.getServer());
    }
}
