// Stand-in for Minecraft's NarrationElementOutput: where a widget puts what a screen reader says (kept as text).
package net.minecraft.client.gui.narration;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class NarrationElementOutput {
    private final List<String> said = new ArrayList<>();

    public void add(String part, Component text) { said.add(part + ": " + text.getString()); }

    public List<String> said() { return List.copyOf(said); }
}
