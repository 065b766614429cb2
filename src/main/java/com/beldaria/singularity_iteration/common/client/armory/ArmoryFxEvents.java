package com.beldaria.singularity_iteration.common.client.armory;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Runs the armory's world effects: each client tick the wingmen's combat effects follow their shots, boosts and locks
 * ({@link WingmanFx#tick}); once a frame, after the particles, the command orders and markers ({@link CommandFx}) and
 * the wingmen's effects are drawn.
 */
@EventBusSubscriber(modid = "mio_icif", value = Dist.CLIENT)
public final class ArmoryFxEvents {
    private ArmoryFxEvents() {}

    @SubscribeEvent
    static void tick(ClientTickEvent.Post event) {
        WingmanFx.tick(Minecraft.getInstance());
    }

    @SubscribeEvent
    static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        CommandFx.render(event);
        WingmanFx.render(event);
    }
}
