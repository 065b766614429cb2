// Stand-in for Minecraft's ItemRenderer: draws item stacks (nothing is drawn).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    /** The armour buffer, with the enchantment glint over it when foil is asked for (no glint is drawn here). */
    public static com.mojang.blaze3d.vertex.VertexConsumer getArmorFoilBuffer(MultiBufferSource buffers,
            net.minecraft.client.renderer.RenderType type, boolean foil) {
        return buffers.getBuffer(type);
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
                             MultiBufferSource buffers, Level level, int seed) {}
}
