/*
 * Checks the command wheel end to end. A player wears a charged quantum chestplate with the
 * entanglement relay installed and has one wingman deployed from an armory. Pressing the wheel key
 * opens CommandWheelScreen. Clicking the MOVE sector closes it and gives the wingman a MOVE order
 * to the floor point under the player's gaze, which the wingman then reaches. With the relay
 * removed, the key opens nothing and the action bar shows the no-relay message key. The chest and
 * pressG helpers are reused by HoloTableTest and SquadHudTest.
 */
package com.beldaria.singularity_iteration.common.client.armory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.armory.ArmoryTestSupport;
import com.beldaria.singularity_iteration.common.armory.WingmanEntity;
import com.beldaria.singularity_iteration.common.armory.WingmanMode;
import com.beldaria.singularity_iteration.common.armory.WingmanOrder;
import com.beldaria.singularity_iteration.common.armory.WingmanService;
import com.beldaria.singularity_iteration.common.armory.mio_icif_armory;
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
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

class CommandWheelTest {
    /** A quantum chestplate, charged, with the entanglement relay when asked. */
    static ItemStack chest(boolean relay) {
        ItemStack chest = new ItemStack(mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get());
        // The chestplate is charged before any module is installed, so the returned stack is
        // powered whether or not the relay is added.
        mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get().setEnergy(chest, 1_000_000);
        if (relay) SuitModules.install(chest, UnitRef.of(SuitModuleType.ENTANGLEMENT_RELAY), 1);
        return chest;
    }

    static void pressG(MinecraftServer server) {
        // The key is held for exactly one tick and then released, so the client sees a single
        // press rather than a held key.
        RegisterKeyMappingsEvent.key("key.mio_icif.command_wheel").setDown(true);
        TestGame.tick(server, 1);
        RegisterKeyMappingsEvent.key("key.mio_icif.command_wheel").setDown(false);
    }

    @Test
    void theWheelSendsAMoveToTheAimedPointAndANonCommanderHearsThereIsNoRelay() {
        MinecraftServer server = TestGame.start();
        ServerPlayer owner = TestGame.join(server, "Pilot");
        // A stone floor at y 63 spans x -6..2 and z -2..14, so the point about nine blocks ahead
        // along +z is solid ground the wingman can walk on.
        for (int x = -6; x <= 2; x++) for (int z = -2; z <= 14; z++) TestGame.place(server, new BlockPos(x, 63, z), Blocks.STONE);
        PlayerActions.wear(owner, chest(true));
        // The armory at (-3, 64, -3) gets 1,000,000 energy, and set 0 is filled before the wingman
        // is deployed from it.
        mio_icif_armory armory = ArmoryTestSupport.armory(owner, new BlockPos(-3, 64, -3), 1_000_000L);
        ArmoryTestSupport.fillSet(armory, 0, ItemStack.EMPTY);
        WingmanService.deploy(owner, armory, 0, WingmanMode.ESCORT);
        WingmanEntity wingman = WingmanService.of(owner).get(0);
        // Twenty ticks let the deployed wingman exist on the server and reach the client before
        // the key is pressed.
        TestGame.tick(server, 20);

        Minecraft mc = Minecraft.getInstance();
        mc.player.setYRot(0F); // looking along +z
        mc.player.setXRot(10F); // a little down, at the floor about nine blocks ahead
        pressG(server);
        CommandWheelScreen wheel = assertInstanceOf(CommandWheelScreen.class, mc.screen, "a commander's G opens the wheel");
        // MOVE is the sector straight up from the wheel's centre
        wheel.mouseClicked(wheel.width / 2.0, wheel.height / 2.0 + 10 - 58, 0);
        assertNull(mc.screen, "choosing closes the wheel");
        assertEquals(WingmanOrder.MOVE, wingman.order());
        // Two hundred ticks give the wingman time to walk from the armory to the aimed point.
        TestGame.tick(server, 200);
        Vec3 eye = mc.player.getEyePosition(1F);
        // The gaze ray pitched 10 degrees down meets y 64 after (eye.y - 64) / tan 10° blocks
        // along +z. With an eye 1.62 above the floor, that is 1.62 / 0.176 ≈ 9.2 blocks.
        Vec3 aimed = new Vec3(eye.x, 64, eye.z + (eye.y - 64) / Math.tan(Math.toRadians(10)));
        // A 4-block tolerance allows for where the wingman stops around the target.
        assertTrue(wingman.position().distanceTo(aimed) < 4, "the wingman went to the point: " + wingman.position());

        PlayerActions.wear(owner, chest(false));
        // Two ticks let the swapped chestplate reach the client before the key is pressed again.
        TestGame.tick(server, 2);
        pressG(server);
        assertNull(mc.screen, "no wheel without the relay");
        // The rendered text holds the translation key itself, so the check matches the key rather
        // than translated words.
        assertTrue(mc.render(0, 0).allText().contains("message.mio_icif.command.no_relay"), "the action bar says so");
        server.stopServer();
    }
}
