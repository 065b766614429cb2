// Stand-in for Minecraft's PlayerRenderer: the player renderer of one skin model (wide or slim arms); NeoForge's RenderPlayerEvent.Pre comes first and may cancel the draw.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer() { super(new PlayerModel<>()); }

    @Override
    public void render(AbstractClientPlayer player, float entityYaw, float partialTick, com.mojang.blaze3d.vertex.PoseStack pose,
                       net.minecraft.client.renderer.MultiBufferSource buffers, int light) {
        var pre = new net.neoforged.neoforge.client.event.RenderPlayerEvent.Pre(player, partialTick, pose, buffers, light);
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(pre).isCanceled()) return;
        super.render(player, entityYaw, partialTick, pose, buffers, light);
    }
}
