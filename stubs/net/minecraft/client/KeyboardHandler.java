// Stand-in for Minecraft's KeyboardHandler: the host's key input. A press goes to the open screen, or else queues a click on the key mappings bound to the key; a release goes to the open screen.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    /** action: 1 pressed, 0 released (GLFW). */
    public void keyPress(long window, int key, int scancode, int action, int modifiers) {
        if (minecraft.screen != null) {
            if (action == 1) minecraft.screen.keyPressed(key, scancode, modifiers);
            else if (action == 0) minecraft.screen.keyReleased(key, scancode, modifiers);
        } else if (action == 1) {
            KeyMapping.click(InputConstants.Type.KEYSYM, key);
        }
    }
}
