// Stand-in for Minecraft's GameRenderer: the main camera, at the client player's eyes (nothing is drawn).
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public class GameRenderer {
    private final Minecraft minecraft;

    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    /** Where the player looks from this frame; at the origin before a player is in a level. */
    public Camera getMainCamera() {
        var player = minecraft.player;
        return player == null ? new Camera(Vec3.ZERO, 0F, 0F) : new Camera(player.getEyePosition(), player.getYRot(), player.getXRot());
    }
}
