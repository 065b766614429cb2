/*
 * Connects the builder's client side to NeoForge. On the mod bus it registers
 * BlueprintBuilderScreen for the builder menu and BlueprintBuilderRenderer for the builder block
 * entity, and on client setup it points RtsDroneAssist.CLIENT_HOOK at RtsDroneVisuals.accept. On
 * the game bus it forwards every post client tick and every level render stage event to
 * RtsDroneVisuals.
 */
package com.beldaria.singularity_iteration.common.client.builder;

import com.beldaria.singularity_iteration.common.builder.BuilderRegistry;
import com.beldaria.singularity_iteration.common.builder.RtsDroneAssist;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/** Registers the builder screen, its world renderer, and the RTS drone visuals. */
public final class BuilderClient {
    private BuilderClient() {
    }

    /**
     * Registration events fire on the mod bus, so this class names that bus explicitly;
     * Dist.CLIENT keeps both subscriber classes off dedicated servers.
     */
    @EventBusSubscriber(modid = "mio_icif", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class ModEvents {
        @SubscribeEvent
        static void screens(RegisterMenuScreensEvent event) {
            event.register(BuilderRegistry.BUILDER_MENU.get(), BlueprintBuilderScreen::new);
        }

        @SubscribeEvent
        static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerBlockEntityRenderer(BuilderRegistry.BUILDER_ENTITY.get(), BlueprintBuilderRenderer::new);
        }

        @SubscribeEvent
        static void setup(FMLClientSetupEvent event) {
            // Assigned only during client setup, so this line never runs on a dedicated server.
            RtsDroneAssist.CLIENT_HOOK = RtsDroneVisuals::accept;
        }
    }

    /**
     * No bus is named here, so these per-tick and per-frame events are received from the game bus.
     */
    @EventBusSubscriber(modid = "mio_icif", value = Dist.CLIENT)
    public static final class GameEvents {
        @SubscribeEvent
        static void tick(ClientTickEvent.Post event) {
            RtsDroneVisuals.tick(event);
        }

        @SubscribeEvent
        static void render(RenderLevelStageEvent event) {
            RtsDroneVisuals.render(event);
        }
    }
}
