/*
 * Walks from the command wheel into the holo table. The player wears the relay chestplate and a
 * helmet with the holomap module. HOLO is clicked on the wheel, which opens HoloTableScreen and
 * fills HoloTable.heights with terrain columns sampled around the player. The test then checks two
 * sampled heights and clicks the screen point of a pillar's top. It gets that point from
 * HoloTable.columnTop, HoloTable.toTable and FcsProjection.project after a frame is drawn. The
 * click gives the wingman a MOVE order to stand on the pillar.
 */
package com.beldaria.singularity_iteration.common.client.armory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.armory.ArmoryTestSupport;
import com.beldaria.singularity_iteration.common.armory.WingmanEntity;
import com.beldaria.singularity_iteration.common.armory.WingmanMode;
import com.beldaria.singularity_iteration.common.armory.WingmanOrder;
import com.beldaria.singularity_iteration.common.armory.WingmanService;
import com.beldaria.singularity_iteration.common.armory.mio_icif_armory;
import com.beldaria.singularity_iteration.common.client.suit.FcsProjection;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.UnitRef;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

class HoloTableTest {
    @Test
    void theWheelOpensTheTableWhichSamplesTheTerrainAndAClickOnACellSendsAMove() {
        MinecraftServer server = TestGame.start();
        ServerPlayer owner = TestGame.join(server, "Pilot");
        for (int x = -8; x <= 4; x++) for (int z = -6; z <= 8; z++) TestGame.place(server, new BlockPos(x, 63, z), Blocks.STONE);
        // A three-block pillar at (1, 64..66, 5) stands on the floor, so its column height is 66
        // against the floor's 63.
        for (int y = 64; y <= 66; y++) TestGame.place(server, new BlockPos(1, y, 5), Blocks.STONE);
        PlayerActions.wear(owner, CommandWheelTest.chest(true));
        ItemStack helmet = new ItemStack(mio_icif_items_armors.ARMOR_QUANTUM_HELMET.get());
        // The helmet is charged before the holomap is installed at level 2.
        mio_icif_items_armors.ARMOR_QUANTUM_HELMET.get().setEnergy(helmet, 1_000_000);
        SuitModules.install(helmet, UnitRef.of(SuitModuleType.HOLOMAP), 2);
        PlayerActions.wear(owner, helmet);
        mio_icif_armory armory = ArmoryTestSupport.armory(owner, new BlockPos(-3, 64, -3), 1_000_000L);
        ArmoryTestSupport.fillSet(armory, 0, ItemStack.EMPTY);
        WingmanService.deploy(owner, armory, 0, WingmanMode.ESCORT);
        WingmanEntity wingman = WingmanService.of(owner).get(0);
        TestGame.tick(server, 20);

        Minecraft mc = Minecraft.getInstance();
        mc.player.setYRot(0F);
        mc.player.setXRot(26F); // down at the table
        CommandWheelTest.pressG(server);
        CommandWheelScreen wheel = assertInstanceOf(CommandWheelScreen.class, mc.screen);
        // Sectors are 36 degrees apart, so the ninth sits at 288 degrees.
        double holo = Math.toRadians(8 * 36); // HOLO, the ninth sector clockwise from up
        // At 288 degrees, sin is about -0.951 and cos about 0.309, so the click lands about 55.2
        // px left of centre and 17.9 px above the wheel's centre (cy + 10).
        wheel.mouseClicked(wheel.width / 2.0 + Math.sin(holo) * 58, wheel.height / 2.0 + 10 - Math.cos(holo) * 58, 0);
        HoloTableScreen table = assertInstanceOf(HoloTableScreen.class, mc.screen, "HOLO opens the table");

        // the player stands at block (-3, 64, -1); columns are sampled two blocks apart around it
        int half = HoloTable.cells / 2, pillar = (half + 2) * HoloTable.cells + half + 3, floor = half * HoloTable.cells + half;
        // A sampled height is the y of the column's top solid block: 66 for the pillar, 63 for the
        // bare floor.
        assertEquals(66, HoloTable.heights[pillar], "the pillar's top");
        assertEquals(63, HoloTable.heights[floor], "the floor under the player");

        mc.render(0, 0); // a frame is drawn: the table is seen through its camera
        Vec3 top = HoloTable.columnTop(pillar);
        float[] at = FcsProjection.project(HoloTable.toTable(top.x, top.y, top.z));
        // The click is given as a press followed by a release at the same projected point.
        table.mouseClicked(at[0], at[1], 0);
        table.mouseReleased(at[0], at[1], 0);
        assertEquals(WingmanOrder.MOVE, wingman.order());
        // The order target is the column's block centre (1.5, 5.5) at y 67, the space just above
        // the pillar's top block at 66, and it must match to within 1e-9.
        assertEquals(0, wingman.orderPos().distanceTo(new Vec3(1.5, 67, 5.5)), 1e-9, "to the top of the pillar");
        server.stopServer();
    }
}
