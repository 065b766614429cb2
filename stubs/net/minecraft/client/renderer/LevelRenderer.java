// Stand-in for Minecraft's LevelRenderer: the light a position is drawn with (sky and block light packed), and line boxes (nothing is drawn).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    public static int getLightColor(Level level, BlockPos pos) {
        // Block light is always zero here.
        int sky = level.canSeeSky(pos) ? (level.isDay() ? 15 : 4) : 0;
        return LightTexture.pack(0, sky);
    }

    public static void renderLineBox(PoseStack pose, VertexConsumer consumer, AABB box, float r, float g, float b, float a) {}
}
