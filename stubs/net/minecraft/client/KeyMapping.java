// Stand-in for Minecraft's KeyMapping: a named key binding (in a conflict context) whose presses queue as clicks and whose hold is kept; the host presses and releases it; which key it is bound to.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private final int key;
    private final String category;
    private int clickCount;
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    public KeyMapping(String name, net.neoforged.neoforge.client.settings.IKeyConflictContext context, InputConstants.Type type,
                      int key, String category) {
        this(name, type, key, category);
    }

    /** Bound to the same key. */
    public boolean same(KeyMapping other) { return key == other.key; }

    /** The pressed key is the bound one. */
    public boolean matches(int keyCode, int scanCode) { return key == keyCode; }

    /** The stand-in binds keys only, so no mouse button matches. */
    public boolean matchesMouse(int button) { return false; }

    public String getName() { return name; }
    public boolean isUnbound() { return key == -1; }

    /** The host's part: the player presses (true) or lets go of (false) the bound key. */
    public void setDown(boolean down) {
        if (down && !this.down) clickCount++;
        this.down = down;
    }

    public boolean isDown() { return down; }

    /** Takes one queued press, if any. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** The bound key's name, as the game shows it (the letter for a letter key). */
    public Component getTranslatedKeyMessage() { return Component.literal(String.valueOf((char) key)); }
}
