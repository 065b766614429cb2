// Stand-in for Mojang's InputConstants: the kinds of input a key mapping is bound to, and the key codes the mod binds by default.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    public enum Type { KEYSYM, MOUSE }

    public static final int UNKNOWN = -1;
    public static final int KEY_B = org.lwjgl.glfw.GLFW.GLFW_KEY_B;
    public static final int KEY_R = org.lwjgl.glfw.GLFW.GLFW_KEY_R;
    public static final int KEY_V = org.lwjgl.glfw.GLFW.GLFW_KEY_V;
}
