/*
 * Registers, on the client mod bus, the screen factory for the station menu type and the block
 * entity renderer for the station block entity, both looked up from SuitRegistry holders when each
 * registration event fires.
 */
package com.beldaria.singularity_iteration.common.client.suit;

import com.beldaria.singularity_iteration.common.suit.SuitRegistry;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** Client-only wiring for the suit module station (menu screen + BER). */
@EventBusSubscriber(modid = "mio_icif", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class SuitClientSetup {
    private SuitClientSetup() {}

    @SubscribeEvent
    public static void onScreens(RegisterMenuScreensEvent event) {
        // Ties the station menu type to its screen constructor, so a station menu opened on the
        // client shows that screen.
        event.register(SuitRegistry.STATION_MENU.get(),
                QuantumModStationScreen::new);
    }

    @SubscribeEvent
    public static void onRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each station block entity of this type is drawn by a renderer built from the event's
        // context.
        event.registerBlockEntityRenderer(SuitRegistry.STATION_ENTITY.get(), QuantumModStationRenderer::new);
    }
}
