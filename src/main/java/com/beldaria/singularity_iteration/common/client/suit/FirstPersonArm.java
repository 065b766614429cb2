package com.beldaria.singularity_iteration.common.client.suit;

/**
 * Tracks whether a first-person hand render is in progress, so render
 * layers can tell it apart from a regular body render. Nesting-safe through
 * a depth counter.
 */
public final class FirstPersonArm {
    private FirstPersonArm() {}

    /**
     * Plain static state with no synchronisation, so it assumes all use comes from the render
     * thread.
     */
    private static int depth; // nesting-safe: the hand scope is active iff depth > 0

    public static boolean active() {
        return depth > 0;
    }

    /**
     * Run a first-person hand render with the hand scope active. Re-entrancy-
     * and exception-safe: the finally always pops, so a thrown render can't
     * leave the scope stuck on.
     */
    public static void run(Runnable handRender) {
        depth++;
        try {
            handRender.run();
        } finally {
            depth--;
        }
    }

    /**
     * Is this a first-person hand setup, i.e. are all animation inputs zero?
     */
    public static boolean isHandSetup(float limbSwing, float limbSwingAmount, float age,
                                      float headYaw, float headPitch) {
        // Exact float comparison. Any nonzero input, even a tiny one, counts as a regular body
        // render.
        return limbSwing == 0.0F && limbSwingAmount == 0.0F && age == 0.0F && headYaw == 0.0F && headPitch == 0.0F;
    }

    /**
     * Open a hand scope without a Runnable; pair with {@link #exit}, which
     * never lets the depth drop below zero.
     */
    public static void enter() {
        depth++;
    }

    /**
     * Clamped so an unmatched exit cannot push depth below zero. A negative depth would keep later
     * enters from activating the scope.
     */
    public static void exit() {
        if (depth > 0) {
            depth--;
        }
    }
}
