// Stand-in for Minecraft's PlayerSkin: a skin's texture and its arm model (wide or slim).
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture, Model model) {
    public enum Model { SLIM, WIDE }
}
