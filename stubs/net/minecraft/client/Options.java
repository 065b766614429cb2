// Stand-in for Minecraft's Options: the client settings the project reads (F1 hides the HUD).
package net.minecraft.client;

public class Options {
    public boolean hideGui;
}
