// Stand-in for NeoForge's RenderArmEvent: posted before the first-person arm of an empty hand is drawn; cancelling skips the vanilla arm.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class RenderArmEvent extends Event implements ICancellableEvent {
    private final PoseStack poseStack;
    private final MultiBufferSource buffers;
    private final int light;
    private final AbstractClientPlayer player;
    private final HumanoidArm arm;

    public RenderArmEvent(PoseStack poseStack, MultiBufferSource buffers, int light, AbstractClientPlayer player, HumanoidArm arm) {
        this.poseStack = poseStack;
        this.buffers = buffers;
        this.light = light;
        this.player = player;
        this.arm = arm;
    }

    public PoseStack getPoseStack() { return poseStack; }
    public MultiBufferSource getMultiBufferSource() { return buffers; }
    public int getPackedLight() { return light; }
    public AbstractClientPlayer getPlayer() { return player; }
    public HumanoidArm getArm() { return arm; }
}
