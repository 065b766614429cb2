package com.beldaria.singularity_iteration.common.client.armory;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Draws the armory's world effects once a frame, after the particles: the order links, markers and recall effects of
 * {@link CommandFx}.
 */
@EventBusSubscriber(modid = "mio_icif", value = Dist.CLIENT)
public final class ArmoryRenderEvents {
    private ArmoryRenderEvents() {}

    @SubscribeEvent
    static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        CommandFx.render(event);
    }
}
