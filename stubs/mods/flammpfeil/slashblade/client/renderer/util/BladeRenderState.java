// Stand-in for SlashBlade's BladeRenderState: the blade part renders accept their calls and draw nothing; the colour reset.
package mods.flammpfeil.slashblade.client.renderer.util;

import com.mojang.blaze3d.vertex.PoseStack;

import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class BladeRenderState {
    private BladeRenderState() {}

    /**
     * Draws nothing here, whereas SlashBlade renders the named model part with the texture.
     */
    public static void renderOverrided(ItemStack stack, WavefrontObject model, String part, ResourceLocation texture,
                                       PoseStack pose, MultiBufferSource buffers, int light) {
    }

    public static void renderOverridedLuminous(ItemStack stack, WavefrontObject model, String part, ResourceLocation texture,
                                               PoseStack pose, MultiBufferSource buffers, int light) {
    }

    public static void resetCol() {
    }
}
