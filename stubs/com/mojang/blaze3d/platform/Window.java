// Stand-in for Mojang's Window: the GUI-scaled size (427 by 240, as GuiGraphics) and the keys held down.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class Window {
    private final Set<Integer> keysDown = new HashSet<>();

    /**
     * Fixed here; Minecraft's follows window size and GUI scale.
     */
    public int getGuiScaledWidth() { return 427; }
    public int getGuiScaledHeight() { return 240; }

    /** Whether the GLFW key is held. */
    public boolean isKeyDown(int key) { return keysDown.contains(key); }

    /** The host presses or lets go of a key. */
    public void setKeyDown(int key, boolean down) {
        if (down) keysDown.add(key);
        else keysDown.remove(key);
    }
}
