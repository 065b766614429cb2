// Stand-in for NeoForge's RenderPlayerEvent: posted around a player's render; cancelling Pre skips the body.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderPlayerEvent extends Event {
    private final Player player;
    private final float partialTick;
    private final PoseStack poseStack;
    private final MultiBufferSource buffers;
    private final int packedLight;

    protected RenderPlayerEvent(Player player, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        this.player = player;
        this.partialTick = partialTick;
        this.poseStack = poseStack;
        this.buffers = buffers;
        this.packedLight = packedLight;
    }

    public Player getEntity() { return player; }
    public float getPartialTick() { return partialTick; }
    public PoseStack getPoseStack() { return poseStack; }
    public MultiBufferSource getMultiBufferSource() { return buffers; }
    public int getPackedLight() { return packedLight; }

    /**
     * Only Pre is defined here; NeoForge also has a Post subclass, posted after the player is
     * drawn.
     */
    public static class Pre extends RenderPlayerEvent implements ICancellableEvent {
        public Pre(Player player, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
            super(player, partialTick, poseStack, buffers, packedLight);
        }
    }
}
