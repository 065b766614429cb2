/*
 * Connects NeoForge client events to the suit's client systems. After each client tick, and only
 * while both a player and a level exist, it advances the learned ballistics, the sensors, the ore
 * scan, the smart guidance and the quantum FX, in that order. The quantum FX are drawn at the
 * after-particles render stage. Logging out clears the guidance state, and every projectile that
 * joins the client level is passed on for ballistics learning. The nested ModEvents class listens
 * on the mod bus and registers the guidance reticle as a GUI layer.
 */
package com.beldaria.singularity_iteration.common.client.suit;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/** The FCS client's driver: its per-tick sensors, locks and quantum FX, the local player's shots, the lock reticle's HUD layer, the quantum FX's drawing. */
@EventBusSubscriber(modid = "mio_icif", value = Dist.CLIENT)
public final class FcsClientEvents {
    private FcsClientEvents() {}

    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Each tick step takes mc.player or mc.level, so none of them runs while no world is
        // loaded.
        if (mc.player == null || mc.level == null) return;
        LearnedBallistics.tick(mc.player);
        SensorTracker.tick(mc);
        OreScanner.tick(mc);
        SmartGuidanceClient.tick(mc, mc.player);
        QuantumFx.tick(mc);
    }

    @SubscribeEvent
    static void onRenderStage(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) QuantumFx.render(event);
    }

    @SubscribeEvent
    static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        SmartGuidanceClient.clear();
    }

    @SubscribeEvent
    static void onJoin(EntityJoinLevelEvent event) {
        // Only client-side joins are passed on. The same event on the server's level is ignored.
        if (event.getLevel().isClientSide() && event.getEntity() instanceof Projectile p) LearnedBallistics.onProjectile(p);
    }

    /**
     * GUI layer registration is a mod-bus event, so it needs this separate subscriber. The outer
     * class listens on the game bus.
     */
    @EventBusSubscriber(modid = "mio_icif", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class ModEvents {
        private ModEvents() {}

        @SubscribeEvent
        static void layers(RegisterGuiLayersEvent event) {
            // The layer's id is "mio_icif:smart_guidance". It is registered above CROSSHAIR, so it
            // is drawn after the crosshair, on top of it.
            event.registerAbove(VanillaGuiLayers.CROSSHAIR, ResourceLocation.fromNamespaceAndPath("mio_icif", "smart_guidance"),
                    SmartGuidanceClient::render);
        }
    }
}
