/*
 * Builds a squad of two wingmen and reads the squad HUD from one rendered frame. W1 is deployed
 * escorting and W2 offensive, and W2's health is halved. W1 is sent a hold order through the same
 * command packet the client sends. Each HUD row is then checked for its label, mode and order text
 * and for the width of its health bar. row picks out the texts that share a line with a given
 * label.
 */
package com.beldaria.singularity_iteration.common.client.armory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.armory.ArmoryTestSupport;
import com.beldaria.singularity_iteration.common.armory.WingmanCommandPackets;
import com.beldaria.singularity_iteration.common.armory.WingmanCommands;
import com.beldaria.singularity_iteration.common.armory.WingmanEntity;
import com.beldaria.singularity_iteration.common.armory.WingmanMode;
import com.beldaria.singularity_iteration.common.armory.WingmanService;
import com.beldaria.singularity_iteration.common.armory.mio_icif_armory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

class SquadHudTest {
    @Test
    void theHudShowsARowPerWingmanWithItsModeOrderAndHealth() {
        MinecraftServer server = TestGame.start();
        ServerPlayer owner = TestGame.join(server, "Pilot");
        for (int x = -8; x <= 4; x++) for (int z = -6; z <= 6; z++) TestGame.place(server, new BlockPos(x, 63, z), Blocks.STONE);
        PlayerActions.wear(owner, CommandWheelTest.chest(true));
        mio_icif_armory armory = ArmoryTestSupport.armory(owner, new BlockPos(-3, 64, -3), 1_000_000L);
        ArmoryTestSupport.fillSet(armory, 0, ItemStack.EMPTY);
        // Two sets are filled so the armory can deploy a second wingman from set 1.
        ArmoryTestSupport.fillSet(armory, 1, ItemStack.EMPTY);
        WingmanService.deploy(owner, armory, 0, WingmanMode.ESCORT);
        // Ticks follow each deployment so the wingman is in the world before the next step.
        TestGame.tick(server, 45);
        WingmanService.deploy(owner, armory, 1, WingmanMode.OFFENSIVE);
        // The list order matches deployment order: index 0 is W1, the escort, and index 1 is W2.
        List<WingmanEntity> wingmen = WingmanService.of(owner);
        TestGame.tick(server, 45);
        // Half health is what makes W2's bar 9 px against W1's full 18.
        wingmen.get(1).setHealth(wingmen.get(1).getMaxHealth() / 2);
        // The A_HOLD command names W1 by its UUID. It travels from client to server, so it only
        // takes effect after the tick below.
        PacketDistributor.sendToServer(new WingmanCommandPackets.Command(WingmanCommands.A_HOLD, wingmen.get(0).getUUID(),
                (byte) 1, 0, 0, 0, -1));
        TestGame.tick(server, 1);

        GuiGraphics g = Minecraft.getInstance().render(0, 0);
        // Only the first three texts of a row are compared, so anything drawn after the order text
        // is ignored.
        assertEquals(List.of("W1", "ESC", "HOLD"), row(g, "W1").subList(0, 3), "escorting, holding");
        assertEquals(List.of("W2", "OFF", "FORM"), row(g, "W2").subList(0, 3), "offensive, in formation");
        // each row's health bar: 18 px at full health
        assertEquals(List.of(18, 9), g.fills().stream().filter(f -> f.x1() == 102 && f.color() != 0x60000000)
                .map(f -> f.x2() - f.x1()).toList());
        server.stopServer();
    }

    /** The panel's texts on the line of the row labelled so, left to right. */
    private static List<String> row(GuiGraphics g, String label) {
        // The row's y comes from the first text equal to the label, and orElseThrow fails the test
        // if no row has that label.
        int y = g.texts().stream().filter(t -> t.text().equals(label)).findFirst().orElseThrow().y();
        // Texts on that y with x below 142 are kept in the order they were drawn, not sorted by x.
        return g.texts().stream().filter(t -> t.y() == y && t.x() < 142).map(GuiGraphics.Text::text).toList();
    }
}
