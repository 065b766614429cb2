// Stand-in for Mojang's InputConstants: the kinds of key and the GLFW codes of the keys the mod binds.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    public enum Type { KEYSYM }

    public static final int KEY_B = org.lwjgl.glfw.GLFW.GLFW_KEY_B;
    public static final int KEY_N = org.lwjgl.glfw.GLFW.GLFW_KEY_N;
    public static final int KEY_R = org.lwjgl.glfw.GLFW.GLFW_KEY_R;
    public static final int KEY_V = org.lwjgl.glfw.GLFW.GLFW_KEY_V;
}
