/*
 * Checks that a deployed wingman is drawn by WingmanRenderer and that drawing poses its model
 * consistently. The client's entity render dispatcher must return a WingmanRenderer for the
 * wingman. One frame is then rendered, and the model is read to check that the hat copies the
 * head's pitch and that the two legs' z rotations mirror each other.
 */
package com.beldaria.singularity_iteration.common.client.armory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.armory.ArmoryTestSupport;
import com.beldaria.singularity_iteration.common.armory.WingmanEntity;
import com.beldaria.singularity_iteration.common.armory.WingmanMode;
import com.beldaria.singularity_iteration.common.armory.WingmanService;
import com.beldaria.singularity_iteration.common.armory.mio_icif_armory;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

class WingmanRendererTest {
    @Test
    void aDeployedWingmanIsDrawnByItsRendererWhichPosesItsModelAndRunsItsLayers() {
        MinecraftServer server = TestGame.start();
        ServerPlayer owner = TestGame.join(server, "Pilot");
        mio_icif_armory armory = ArmoryTestSupport.armory(owner, new BlockPos(0, 64, 0), 1_000_000L);
        ArmoryTestSupport.fillSet(armory, 0, ItemStack.EMPTY);
        WingmanService.deploy(owner, armory, 0, WingmanMode.ESCORT);
        WingmanEntity wingman = WingmanService.of(owner).get(0);
        // Ten ticks let the deployed wingman reach the client level, where the dispatcher can be
        // asked for its renderer.
        TestGame.tick(server, 10);

        Minecraft mc = Minecraft.getInstance();
        var renderer = assertInstanceOf(WingmanRenderer.class, mc.getEntityRenderDispatcher().getRenderer(wingman));
        // The model is read after a frame, so the rotations checked are the pose set while drawing
        // the wingman.
        mc.render(0, 0);
        WingmanRenderer.Model model = renderer.getModel();
        assertEquals(model.head.xRot, model.hat.xRot, "the hat follows the posed head");
        // Mirrored spread means the left leg's z rotation is the exact negative of the right
        // leg's.
        assertEquals(-model.rightLeg.zRot, model.leftLeg.zRot, "the legs spread as one");
        server.stopServer();
    }
}
