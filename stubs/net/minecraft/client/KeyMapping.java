// Stand-in for Minecraft's KeyMapping: a named binding of a key or mouse button in a conflict context, with the clicks queued by the client's presses of that input while its context is active.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.neoforged.neoforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final IKeyConflictContext context;
    private final InputConstants.Type type;
    private final int key;
    private int clickCount;

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.context = context;
        this.type = type;
        this.key = key;
        ALL.removeIf(m -> m.name.equals(name));
        ALL.add(this);
    }

    /** A mapping active everywhere (NeoForge's universal context). */
    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this(name, new IKeyConflictContext() {
            @Override public boolean isActive() { return true; }
            @Override public boolean conflicts(IKeyConflictContext other) { return true; }
        }, type, key, category);
    }

    public boolean isUnbound() { return key == InputConstants.UNKNOWN; }

    /** The bound key's name as the controls screen shows it: a letter or digit as itself. */
    public net.minecraft.network.chat.Component getTranslatedKeyMessage() {
        boolean plain = type == InputConstants.Type.KEYSYM && ((key >= 'A' && key <= 'Z') || (key >= '0' && key <= '9'));
        return net.minecraft.network.chat.Component.literal(plain ? String.valueOf((char) key) : type + " " + key);
    }

    /** The client pressed an input: each mapping bound to it whose context is active queues a click. */
    public static void click(InputConstants.Type type, int key) {
        for (KeyMapping m : ALL) if (m.type == type && m.key == key && m.context.isActive()) m.clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean same(KeyMapping other) {
        return type == other.type && key == other.key;
    }

    public boolean matches(int keyCode, int scanCode) {
        return type == InputConstants.Type.KEYSYM && key == keyCode;
    }

    public boolean matchesMouse(int button) {
        return type == InputConstants.Type.MOUSE && key == button;
    }
}
