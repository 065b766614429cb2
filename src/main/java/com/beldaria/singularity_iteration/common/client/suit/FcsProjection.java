package com.beldaria.singularity_iteration.common.client.suit;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * World points to HUD pixels: the camera of the last drawn frame is kept, and points are projected through it at
 * the game's default field of view onto the GUI-scaled screen.
 */
@EventBusSubscriber(modid = "mio_icif", value = Dist.CLIENT)
public final class FcsProjection {
    private FcsProjection() {}

    /** The game's default vertical field of view, in degrees. */
    private static final double FOV = 70.0;

    /**
     * Null before the first frame and after reset. The vectors keep the last camera and are only
     * read while eye is set.
     */
    private static @Nullable Vec3 eye;
    private static Vector3f look, left, up;

    @SubscribeEvent
    static void onRenderLevel(RenderLevelStageEvent event) {
        // The camera is captured at one stage only, so once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Camera camera = event.getCamera();
        eye = camera.getPosition();
        look = camera.getLookVector();
        left = camera.getLeftVector();
        up = camera.getUpVector();
    }

    /** Forgets the camera, as at the end of a session. */
    public static void reset() {
        eye = null;
    }

    /** The point's GUI position {x, y}, or null when it is behind the camera or no frame was drawn. */
    public static float @Nullable [] project(Vec3 world) {
        if (eye == null) return null;
        Vec3 d = world.subtract(eye);
        double depth = dot(d, look);
        // Points behind the eye, or less than 0.05 blocks in front of it, are dropped. This keeps
        // the division by depth away from zero.
        if (depth <= 0.05) return null;
        var window = Minecraft.getInstance().getWindow();
        double half = window.getGuiScaledHeight() / 2.0;
        // The focal length is in GUI pixels. At 70° it is half the height / tan 35°, about 1.43 ×
        // half the height.
        double focal = half / Math.tan(Math.toRadians(FOV / 2));
        // Screen x grows to the right, the opposite of the left vector, hence the minus. Screen y
        // grows downward.
        return new float[] {
                (float) (window.getGuiScaledWidth() / 2.0 - dot(d, left) / depth * focal),
                (float) (half - dot(d, up) / depth * focal)};
    }

    /** The direction of the point on the screen, radians clockwise from up; a point behind turns to the lower half. */
    public static float bearing(double x, double y, double z) {
        if (eye == null) return 0F;
        Vec3 d = new Vec3(x, y, z).subtract(eye);
        double right = -dot(d, left), high = dot(d, up);
        // A point behind and above is mirrored below, so its bearing turns to the lower half.
        if (dot(d, look) < 0 && high > 0) high = -high;
        // atan2(right, high) gives 0 straight up and π/2 to the right, matching FcsDraw's
        // clockwise-from-up angles.
        return (float) Math.atan2(right, high);
    }

    private static double dot(Vec3 d, Vector3f v) {
        return d.x * v.x() + d.y * v.y() + d.z * v.z();
    }
}
