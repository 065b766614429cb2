/*
 * Checks that the head-up projection maps world points to screen coordinates using the last drawn
 * frame. A render has to happen before project or bearing can answer, and reset drops that frame.
 * Points ahead project to a position, points behind return null, and bearing gives an angle that
 * grows past π/2 for points behind.
 */
package com.beldaria.singularity_iteration.common.client.suit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

class FcsProjectionTest {
    @Test
    void pointsAheadLandOnScreenAndPointsBehindDoNot() {
        ServerPlayer player = TestGame.join(TestGame.start(), "Viewer");
        player.setPos(0.5, 64, 0.5);
        TestGame.tick(player.server, 1);
        Minecraft mc = Minecraft.getInstance();
        mc.player.setYRot(0F); // looking south, +z
        // Drawing a frame stores the camera state that project reads. Without that frame project
        // returns null, as the check after reset shows.
        mc.render(0, 0);
        Vec3 eye = mc.player.getEyePosition();

        float[] ahead = FcsProjection.project(eye.add(0, 0, 10));
        // A point straight ahead of the eye lands at (213.5, 120). The later x comparison measures
        // left and right against this value.
        assertEquals(213.5F, ahead[0], 0.01F);
        assertEquals(120F, ahead[1], 0.01F);
        assertTrue(FcsProjection.project(eye.add(-2, 1, 10))[0] > 213.5F, "west is on the right when facing south");
        assertNull(FcsProjection.project(eye.add(0, 0, -10)), "behind the camera");
        // The point is 5 west and 1 south of the eye. atan(5/1) is about 1.37, which lies within
        // 0.25 of π/2.
        assertEquals(Math.PI / 2, FcsProjection.bearing(eye.x - 5, eye.y, eye.z + 1), 0.25, "to the right");
        assertTrue(Math.abs(FcsProjection.bearing(eye.x, eye.y + 1, eye.z - 10)) > Math.PI / 2, "behind turns downward");

        // After reset no frame is stored, so the same point that projected above now gives null.
        FcsProjection.reset();
        assertNull(FcsProjection.project(eye.add(0, 0, 10)), "no frame since the reset");
    }
}
