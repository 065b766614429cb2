// Stand-in for Minecraft's Input: the movement keys a local player holds.
package net.minecraft.client.player;

public class Input {
    public boolean jumping;
}
