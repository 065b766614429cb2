// Stand-in for Minecraft's AnimationUtils: the idle bob of a hanging arm.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public final class AnimationUtils {
    private AnimationUtils() {}

    /** Sways the arm a little with the entity's age; the sign picks the side. */
    public static void bobModelPart(ModelPart part, float ageInTicks, float sign) {
        part.zRot += sign * (Mth.cos(ageInTicks * 0.09F) * 0.05F + 0.05F);
        part.xRot += sign * Mth.sin(ageInTicks * 0.067F) * 0.05F;
    }
}
