/*
 * Drives a wingman volley end to end on a test server, first with no wingmen and then with two.
 * With none, the test expects a refusal effect and no volley effect. With two wingmen deployed
 * from armory sets 0 and 1 and two creepers locked, it expects both creepers to be hit on one game
 * tick by exactly the volley damage, and every wingman to have fired. Effects reach the test
 * through the static NanoPackets.FX_HOOK, which feeds the per-instance fx list.
 */
package com.beldaria.singularity_iteration.common.armory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.suit.SmartGuidance;
import com.beldaria.singularity_iteration.common.suit.nano.NanoPackets;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumActions;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumConfig;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumPackets;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

class EntangledVolleyTest {
    private final List<NanoPackets.Fx> fx = new ArrayList<>();

    @AfterEach
    void unhook() {
        // FX_HOOK is static, so clearing it keeps a later test's effects from landing in this
        // instance's list.
        NanoPackets.FX_HOOK = null;
    }

    private static void volley() {
        // The command is sent from the client side, so at least one server tick must run before
        // its effects can be checked.
        PacketDistributor.sendToServer(new WingmanCommandPackets.Command(WingmanCommands.A_VOLLEY, WingmanCommandPackets.ALL,
                (byte) 0, 0, 0, 0, -1));
    }

    private static Creeper creeper(ServerPlayer owner, double dx) {
        Creeper c = new Creeper(new EntityType<>("minecraft:creeper"), owner.serverLevel());
        // The owner stands at z 2.5 after placing the armory, so z + 9 puts each creeper at 11.5,
        // inside the floor's z range of -8 to 12.
        c.setPos(owner.getX() + dx, 64, owner.getZ() + 9);
        owner.serverLevel().addFreshEntity(c);
        return c;
    }

    @Test
    void theVolleySendsIdleWingmenAtTheLocksAndEveryShotLandsOnOneTickAndWithoutWingmenNothingIsSent() {
        MinecraftServer server = TestGame.start();
        ServerPlayer owner = TestGame.join(server, "Pilot");
        mio_icif_armory armory = ArmoryTestSupport.armory(owner, new BlockPos(0, 64, 0), 1_000_000L);
        // A stone floor at y 63 spans x -8 to 8 and z -8 to 12, under the owner and both creepers.
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 12; z++) TestGame.place(server, new BlockPos(x, 63, z), Blocks.STONE);
        }
        ArmoryTestSupport.commander(owner);
        NanoPackets.FX_HOOK = fx::add;
        volley();
        TestGame.tick(server, 1);
        // The refusal arrives as an effect of kind 5 carrying DENY_NO_WINGMAN in its first value.
        assertTrue(fx.stream().anyMatch(f -> f.kind() == 5 && (int) f.a() == QuantumActions.DENY_NO_WINGMAN), "no wingman, no volley");
        assertTrue(fx.stream().noneMatch(f -> f.kind() == QuantumPackets.FX_VOLLEY));

        ArmoryTestSupport.fillSet(armory, 0, ItemStack.EMPTY);
        ArmoryTestSupport.fillSet(armory, 1, ItemStack.EMPTY);
        WingmanService.deploy(owner, armory, 0, WingmanMode.ESCORT);
        TestGame.tick(server, 45);
        WingmanService.deploy(owner, armory, 1, WingmanMode.ESCORT);
        TestGame.tick(server, 20);
        assertEquals(2, WingmanService.of(owner).size());
        Creeper left = creeper(owner, -4), right = creeper(owner, 4);
        // Locks both creepers by entity id; the following tick lets the server take the locks
        // before the volley.
        PacketDistributor.sendToServer(new SmartGuidance.Locks(new int[] {left.getId(), right.getId()}));
        TestGame.tick(server, 1);
        // Cleared so the volley assertions see only effects from the second order.
        fx.clear();
        volley();
        // Each entry keeps the game time of the first tick its creeper's health dropped, and 0
        // means not yet hit, across an 80-tick window.
        long[] hit = new long[2];
        for (int i = 0; i < 80; i++) {
            TestGame.tick(server, 1);
            if (hit[0] == 0 && left.getHealth() < left.getMaxHealth()) hit[0] = server.overworld().getGameTime();
            if (hit[1] == 0 && right.getHealth() < right.getMaxHealth()) hit[1] = server.overworld().getGameTime();
        }
        assertTrue(fx.stream().anyMatch(f -> f.kind() == QuantumPackets.FX_VOLLEY), "the volley was ordered");
        assertTrue(hit[0] > 0 && hit[1] > 0, "both locks were struck");
        assertEquals(hit[0], hit[1], "on the same tick");
        // Within a 1e-4 float tolerance, the left creeper lost exactly one volley's damage over
        // the whole window.
        assertEquals(left.getMaxHealth() - QuantumConfig.volleyDamage(), left.getHealth(), 1e-4, "by the volley's bolts");
        assertTrue(WingmanService.of(owner).stream().allMatch(w -> w.shotCount() > 0), "every wingman fired");
        // Stopped here, so the next test starts with no server from this one still running.
        server.stopServer();
    }
}
