/*
 * Drives the learning of projectile ballistics from observed shots. Arrows the client sees in
 * flight are measured, and each learned profile is written at once to a JSON file under the
 * configured game directory. BallisticSolver then serves that profile with the source LEARN. The
 * system property points that directory at a temporary folder and is put back afterwards, because
 * system properties are shared by the whole JVM.
 */
package com.beldaria.singularity_iteration.common.client.suit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class LearnedBallisticsTest {
    /**
     * JUnit creates this folder for the test and deletes it afterwards, so the saved profiles
     * never reach a real config folder.
     */
    @TempDir
    Path gameDir;

    /** The player throws an arrow from the hand; the client sees it join its level, as the spawn packet brings it. */
    private static void shoot(ServerPlayer player, float speed) {
        Minecraft mc = Minecraft.getInstance();
        Arrow arrow = new Arrow(mc.level, mc.player, new ItemStack(Items.ARROW));
        // Zero inaccuracy keeps the launch velocity exact, so the learned speed can be compared
        // with the speed argument.
        arrow.shoot(0, 0.2, 1, speed, 0F);
        mc.level.addFreshEntity(arrow);
        // Two server ticks let the client watch the arrow move far enough to measure it.
        TestGame.tick(player.server, 2);
    }

    @Test
    void twoArrowShotsAreLearnedSavedAndForgotten() throws IOException {
        String before = System.getProperty("mio_icif.gameDir");
        System.setProperty("mio_icif.gameDir", gameDir.toString());
        try {
            ServerPlayer player = TestGame.join(TestGame.start(), "Archer");
            player.setPos(0.5, 80, 0.5);
            PlayerActions.hold(player, new ItemStack(Items.ARROW, 16));
            TestGame.tick(player.server, 1);
            ItemStack ammo = Minecraft.getInstance().player.getMainHandItem();
            // Arrows are held but no shot has been seen yet, so there is no profile to return.
            assertNull(BallisticSolver.profile(Minecraft.getInstance().player, ammo), "nothing learned, no weapon");

            shoot(player, 1.0F);
            // The file is read after a single shot, so the profile must be saved as soon as it is
            // learned.
            String saved = Files.readString(gameDir.resolve("config/mio_icif-ballistics.json"));
            assertTrue(saved.contains("minecraft:arrow") && saved.contains("\"drag\": 0.99"), saved);
            shoot(player, 2.0F);
            // The first shot was at 1.0 and the second at 2.0, and the profile must report 2.0.
            BallisticSolver.Profile p = BallisticSolver.profile(Minecraft.getInstance().player, ammo);
            assertEquals("LEARN", p.source());
            assertEquals(2.0, p.speed(), 1e-3, "the fastest throw");
            // 0.05 and 0.99 are the per-tick gravity and drag of a vanilla arrow, and both must be
            // recovered from the observed flight.
            assertEquals(0.05, p.gravity(), 1e-3);
            assertEquals(0.99, p.drag(), 1e-3);
            assertTrue(p.ready());

            // Forgetting by item id removes the profile, so the direct lookup returns null again.
            LearnedBallistics.forget("minecraft:arrow");
            assertNull(LearnedBallistics.profile(ammo, 0));
        } finally {
            // Restores the previous value, or clears the property if there was none, so later
            // tests see the game directory they expect.
            if (before == null) System.clearProperty("mio_icif.gameDir"); else System.setProperty("mio_icif.gameDir", before);
        }
    }
}
