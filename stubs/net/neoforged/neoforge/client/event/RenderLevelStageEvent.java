// Stand-in for NeoForge's RenderLevelStageEvent: a stage of drawing the level, with the camera, pose and partial tick.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

public class RenderLevelStageEvent extends Event {
    /**
     * Only four stages exist in this stub, while NeoForge defines more, such as AFTER_SKY and
     * AFTER_WEATHER.
     */
    public enum Stage { AFTER_SOLID_BLOCKS, AFTER_BLOCK_ENTITIES, AFTER_PARTICLES, AFTER_LEVEL }

    private final Stage stage;
    private final Camera camera;
    private final PoseStack poseStack;
    private final DeltaTracker partialTick;

    public RenderLevelStageEvent(Stage stage, Camera camera, PoseStack poseStack, DeltaTracker partialTick) {
        this.stage = stage;
        this.camera = camera;
        this.poseStack = poseStack;
        this.partialTick = partialTick;
    }

    public Stage getStage() { return stage; }
    public Camera getCamera() { return camera; }
    public PoseStack getPoseStack() { return poseStack; }
    public DeltaTracker getPartialTick() { return partialTick; }
}
