// Stand-in for Minecraft's PlayerRenderer: the player renderer of one skin model (wide or slim arms).
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer() { super(new PlayerModel<>()); }

    @Override
    public net.minecraft.resources.ResourceLocation getTextureLocation(AbstractClientPlayer player) { return player.getSkin().texture(); }
}
