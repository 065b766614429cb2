/*
 * Checks two frame-core reactions on a quantum chestplate. A graviton core must cancel fall
 * damage, compared with a bare player dropped the same way. A propulsion core must answer the
 * CoreBurst packet: it spends a discharge of EU, hurts and pushes a nearby armour stand, and emits
 * effects. A second burst soon after must be refused for cooldown. Effects are captured by
 * swapping NanoPackets.FX_HOOK for a list collector, and the client's own hook is put back after
 * each test.
 */
package com.beldaria.singularity_iteration.common.suit.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.nano.NanoPackets;
import com.beldaria.singularity_iteration.core.prefab.item.AbstractElectricArmor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

class CoreEventsTest {
    /**
     * Effects collected while FX_HOOK points here; cleared between the two bursts so each assert
     * sees only its own packet's effects.
     */
    private final List<NanoPackets.Fx> fx = new ArrayList<>();

    /** The client's own hook, put back after each test. */
    private java.util.function.Consumer<NanoPackets.Fx> clientFx;
    /**
     * Set only when the hook is replaced, so unhook() restores it in that case alone and leaves it
     * alone otherwise.
     */
    private boolean hooked;

    @AfterEach
    void unhook() { if (hooked) NanoPackets.FX_HOOK = clientFx; }

    private static ItemStack chest(FrameCore core, long eu) {
        ItemStack stack = new ItemStack(mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get());
        // The core goes in before the energy is set.
        FrameCores.install(stack, core);
        ((AbstractElectricArmor) stack.getItem()).setEnergy(stack, eu);
        return stack;
    }

    /** Drops the player from 12 blocks onto stone and lets it land. */
    private static void drop(ServerPlayer player) {
        // A 3×3 stone floor whose top face is at y 64, so a drop from y 76 falls 12 blocks.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) player.serverLevel().setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        player.setPos(0.5, 76, 0.5);
        player.setDeltaMovement(0, -0.1, 0);
        TestGame.tick(player.server, 60);
        // Guards the damage checks: landing means below y 65 with no vertical motion left.
        assertTrue(player.getY() < 65 && player.getDeltaMovement().y == 0, "landed");
    }

    @Test
    void aGravitonAnchorCancelsFallDamage() {
        MinecraftServer server = TestGame.start();
        ServerPlayer bare = TestGame.join(server, "Bare");
        drop(bare);
        assertTrue(bare.getHealth() < bare.getMaxHealth(), "an unanchored fall hurts");

        ServerPlayer anchored = TestGame.join(server, "Anchored");
        // The same drop as the bare player, with a million EU on a graviton chestplate, must leave
        // health full.
        PlayerActions.wear(anchored, chest(FrameCore.GRAVITON, 1_000_000));
        drop(anchored);
        assertEquals(anchored.getMaxHealth(), anchored.getHealth());
    }

    @Test
    void theCoreBurstPacketDischargesAPropulsionCoreAndThenWaitsForItsCooldown() {
        ServerPlayer player = TestGame.join(TestGame.start(), "Arc");
        player.setPos(0.5, 64, 0.5);
        // Twice the discharge cost, so after one burst at least one discharge's worth remains and
        // the later refusal cannot be down to energy.
        long eu = 2 * CoreConfig.dischargeEu();
        PlayerActions.wear(player, chest(FrameCore.PROPULSION, eu));
        ArmorStand near = new ArmorStand(new EntityType<>("minecraft:armor_stand"), player.level());
        near.setPos(3.5, 64, 0.5);
        player.level().addFreshEntity(near);
        clientFx = NanoPackets.FX_HOOK;
        hooked = true;
        // The real hook is saved before the swap and restored in unhook().
        NanoPackets.FX_HOOK = fx::add;

        PacketDistributor.sendToServer(new NanoPackets.CoreBurst());
        TestGame.tick(player.server, 1);
        ItemStack worn = player.getItemBySlot(EquipmentSlot.CHEST);
        // At least one discharge's worth is spent within one tick of the packet.
        assertTrue(SuitModules.energy(worn) <= eu - CoreConfig.dischargeEu());
        assertTrue(near.getHealth() < near.getMaxHealth(), "the arc hurts what stands within its radius");
        // The stand is 3 blocks east (+x) of the player, so being pushed away shows up as +x
        // motion or position.
        assertTrue(near.getDeltaMovement().x > 0 || near.getX() > 3.5, "and pushes it away");
        assertTrue(fx.stream().anyMatch(f -> f.kind() == 13));

        fx.clear();
        // Only 5 ticks pass before the second burst; the expected denial carries
        // CoreEvents.DENY_COOLDOWN as its value.
        TestGame.tick(player.server, 5);
        PacketDistributor.sendToServer(new NanoPackets.CoreBurst());
        TestGame.tick(player.server, 1);
        assertTrue(fx.stream().anyMatch(f -> f.kind() == 14 && f.a() == CoreEvents.DENY_COOLDOWN));
    }
}
