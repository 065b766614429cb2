/*
 * Tests the command channel for wingmen. Orders travel as Command packets carrying an action, a
 * unit UUID or the ALL id, one byte argument, a position and a target entity id, and they take
 * effect once the server ticks. A player who is not a commander has his orders ignored. squad
 * builds a commander's two-wingman team on a stone floor, and the other tests drive it through
 * move, hold, focus, per-unit mode, return and quantum recall.
 */
package com.beldaria.singularity_iteration.common.armory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumConfig;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumCore;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumCoreState;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

class WingmanOrdersTest {
    @Test
    void aPlayerWithoutAnEntanglementRelayIsNoCommanderAndHisMoveOrderIsRefused() {
        MinecraftServer server = TestGame.start();
        ServerPlayer owner = TestGame.join(server, "Pilot");
        mio_icif_armory armory = ArmoryTestSupport.armory(owner, new BlockPos(0, 64, 0), 1_000_000L);
        ArmoryTestSupport.fillSet(armory, 0, ItemStack.EMPTY);
        WingmanService.deploy(owner, armory, 0, WingmanMode.ESCORT);
        WingmanEntity w = WingmanService.of(owner).get(0);

        assertFalse(WingmanCommands.commander(owner));
        // A target id of -1 means no target entity.
        PacketDistributor.sendToServer(new WingmanCommandPackets.Command(WingmanCommands.A_MOVE, w.getUUID(), (byte) 0,
                10.0, 64.0, 10.0, -1));
        TestGame.tick(server, 5);
        // The order stays NONE because the sender is not a commander.
        assertEquals(WingmanOrder.NONE, w.order(), "no order without command");
        server.stopServer();
    }

    /** A commander's two wingmen out of a floored Armory, one launched after the other's hatch cycle. */
    private static List<WingmanEntity> squad(MinecraftServer server, ServerPlayer owner, mio_icif_armory armory) {
        // The stone floor spans x -8 to 20 and z -8 to 12, which covers the move point, the
        // creeper and the area between.
        for (int x = -8; x <= 20; x++) {
            for (int z = -8; z <= 12; z++) TestGame.place(server, new BlockPos(x, 63, z), Blocks.STONE);
        }
        ArmoryTestSupport.commander(owner);
        ArmoryTestSupport.fillSet(armory, 0, ItemStack.EMPTY);
        ArmoryTestSupport.fillSet(armory, 1, ItemStack.EMPTY);
        // The second launch waits 45 ticks for the first launch's hatch cycle, because a busy
        // armory refuses to launch.
        WingmanService.deploy(owner, armory, 0, WingmanMode.ESCORT);
        TestGame.tick(server, 45);
        WingmanService.deploy(owner, armory, 1, WingmanMode.ESCORT);
        TestGame.tick(server, 5);
        assertTrue(WingmanCommands.commander(owner));
        return WingmanService.of(owner);
    }

    private static void order(MinecraftServer server, byte action, UUID unit, int arg, Vec3 at, int target, int ticks) {
        // The int argument is cast to a byte, so it must stay within -128 to 127; a WingmanMode
        // ordinal fits.
        PacketDistributor.sendToServer(new WingmanCommandPackets.Command(action, unit, (byte) arg, at.x, at.y, at.z, target));
        TestGame.tick(server, ticks);
    }

    @Test
    void aCommanderMovesHoldsFocusesSetsOneUnitsModeAndCallsHisWingmenHome() {
        MinecraftServer server = TestGame.start();
        ServerPlayer owner = TestGame.join(server, "Pilot");
        mio_icif_armory armory = ArmoryTestSupport.armory(owner, new BlockPos(0, 64, 0), 1_000_000L);
        List<WingmanEntity> units = squad(server, owner, armory);
        WingmanEntity a = units.get(0), b = units.get(1);
        UUID all = WingmanCommandPackets.ALL;

        Vec3 point = new Vec3(14.5, 64, 0.5);
        // One hundred ticks let both units fly from near the origin to the point about 14 blocks
        // away; arrival counts within 6 blocks.
        order(server, WingmanCommands.A_MOVE, all, 0, point, -1, 100);
        assertEquals(WingmanOrder.MOVE, a.order());
        assertTrue(a.position().distanceTo(point) < 6 && b.position().distanceTo(point) < 6, "both flew to the point");

        // The hold takes each unit's current position, so b's held position lies near the move
        // point it just reached.
        order(server, WingmanCommands.A_HOLD, all, 1, Vec3.ZERO, -1, 1);
        assertEquals(WingmanOrder.HOLD, b.order());
        assertTrue(b.orderPos().distanceTo(point) < 6, "held where it stood");

        Creeper creeper = new Creeper(new EntityType<>("minecraft:creeper"), owner.serverLevel());
        creeper.setPos(8.5, 64, 8.5);
        owner.serverLevel().addFreshEntity(creeper);
        // A focus names one unit by UUID and the creeper by entity id; the next 120 ticks give
        // that unit time to strike.
        order(server, WingmanCommands.A_FOCUS, a.getUUID(), 0, Vec3.ZERO, creeper.getId(), 1);
        assertEquals(creeper.getId(), a.orderTargetId());
        TestGame.tick(server, 120);
        assertTrue(creeper.getHealth() < creeper.getMaxHealth() || creeper.isRemoved(), "the focus was struck");

        // The mode is sent as the ordinal of the WingmanMode constant. Sent to b alone, it marks b
        // as individual while a keeps escort.
        order(server, WingmanCommands.A_MODE, b.getUUID(), WingmanMode.OFFENSIVE.ordinal(), Vec3.ZERO, -1, 1);
        assertEquals(WingmanMode.OFFENSIVE, b.mode());
        assertTrue(b.individual(), "a unit's own mode");
        assertEquals(WingmanMode.ESCORT, a.mode());

        // After a return order the state is RETURNING straight away; 200 ticks later both are home
        // and set 1 has its helmet back.
        order(server, WingmanCommands.A_RETURN, all, 0, Vec3.ZERO, -1, 1);
        assertEquals(WingmanEntity.RETURNING, a.state());
        TestGame.tick(server, 200);
        assertTrue(WingmanService.of(owner).isEmpty(), "both came home");
        assertFalse(armory.piece(1, ArmoryPiece.HEAD).isEmpty(), "and handed their pieces back");
        server.stopServer();
    }

    @Test
    void aQuantumRecallVanishesTheLoadedWingmenAndPaysCoherence() {
        MinecraftServer server = TestGame.start();
        ServerPlayer owner = TestGame.join(server, "Pilot");
        mio_icif_armory armory = ArmoryTestSupport.armory(owner, new BlockPos(0, 64, 0), 1_000_000L);
        List<WingmanEntity> units = squad(server, owner, armory);
        QuantumCoreState s = QuantumCore.state(owner);
        float before = s.coherence;

        // A quantum recall removes every loaded unit within one tick instead of flying it home,
        // and charges coherence from the owner's quantum core state.
        order(server, WingmanCommands.A_QUANTUM_RECALL, WingmanCommandPackets.ALL, 0, Vec3.ZERO, -1, 1);
        assertTrue(units.stream().allMatch(WingmanEntity::isRemoved), "gone at once");
        assertTrue(WingmanService.of(owner).isEmpty());
        // Coherence is compared with a tolerance of 1 against the cost given by QuantumConfig.
        assertEquals(before - QuantumConfig.recallCost(), s.coherence, 1f);
        assertFalse(armory.piece(0, ArmoryPiece.HEAD).isEmpty(), "the suits are back in the Armory");
        server.stopServer();
    }
}
