// Stand-in for Minecraft's Mth: the maths helpers the project calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
    /**
     * Uses Math.sin directly, while the game's Mth.sin and Mth.cos read a precomputed lookup
     * table, so results can differ slightly from in-game values.
     */
    public static float sin(float value) { return (float) Math.sin(value); }
    public static float sqrt(float value) { return (float) Math.sqrt(value); }
    public static float cos(float value) { return (float) Math.cos(value); }
    public static final float HALF_PI = (float) (Math.PI / 2);
    public static final float TWO_PI = (float) (Math.PI * 2);
    public static double clamp(double value, double min, double max) { return value < min ? min : Math.min(value, max); }
    public static int ceil(double value) { return (int) Math.ceil(value); }
    public static int ceil(float value) { return (int) Math.ceil(value); }
    /** The angle brought into -180..180 degrees. */
    public static float wrapDegrees(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    public static int clamp(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }
    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }

    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }
    public static double lerp(double delta, double start, double end) { return start + delta * (end - start); }
}
