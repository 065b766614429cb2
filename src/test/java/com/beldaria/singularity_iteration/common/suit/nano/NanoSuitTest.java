/*
 * Checks nano-suit behaviour driven by packets and ticks. wearer() sets a player on a stone floor
 * in four charged nano pieces and routes effect packets into a list. press() binds a unit to a
 * burst slot, then fires that slot. The tests cover three things: nanosaber attack speed with
 * kinetic mesh, reserve regain and heat loss paid in EU, and burst firing with each refusal. The
 * refusals are cooldown, empty reserve, overheat, and camo against mesh. NanoCoreState fields are
 * set directly to force each case.
 */
package com.beldaria.singularity_iteration.common.suit.nano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.common.item.normal.mio_icif_normal;
import com.beldaria.singularity_iteration.common.item.tools.ToolTogglePacket;
import com.beldaria.singularity_iteration.common.item.tools.mio_icif_nanosaber;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.UnitRef;
import com.beldaria.singularity_iteration.core.prefab.item.AbstractElectricArmor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

class NanoSuitTest {
    /**
     * Effect packets captured while FX_HOOK points here; press() clears it after each binding so
     * only the fire request's effects remain.
     */
    private final List<NanoPackets.Fx> fx = new ArrayList<>();

    /** The client's own hook, put back after each test. */
    private java.util.function.Consumer<NanoPackets.Fx> clientFx;
    /**
     * Set only once the hook has been replaced, so unhook() restores it in that case only.
     */
    private boolean hooked;

    @AfterEach
    void unhook() { if (hooked) NanoPackets.FX_HOOK = clientFx; }

    private static ItemStack piece(Item item, SuitModuleType... units) {
        ItemStack stack = new ItemStack(item);
        ((AbstractElectricArmor) item).setEnergy(stack, 1_000_000);
        // Two units fill an undensified chestplate's six points, so a third needs the two densify
        // levels first.
        if (units.length > 2) { SuitModules.densify(stack); SuitModules.densify(stack); }
        // The unit's id is the failure message, naming the unit that did not fit.
        for (SuitModuleType unit : units) assertTrue(SuitModules.install(stack, UnitRef.of(unit), 1), unit.id());
        return stack;
    }

    private ServerPlayer wearer() {
        ServerPlayer player = TestGame.join(TestGame.start(), "Nano");
        // A 9×9 stone floor under the player, so movement from bursts such as the dash starts on
        // solid ground.
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) player.serverLevel().setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        player.setPos(0.5, 64, 0.5);
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_NANO_HELMET.get(), SuitModuleType.RECON_CLOUD));
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_NANO_CHESTPLATE.get(), SuitModuleType.EMP_EMITTER, SuitModuleType.KINETIC_MESH));
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_NANO_LEGGINGS.get(), SuitModuleType.MYOFIBER));
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_NANO_BOOTS.get()));
        // The client's own hook is saved before it is swapped out.
        clientFx = NanoPackets.FX_HOOK;
        hooked = true;
        NanoPackets.FX_HOOK = fx::add;
        return player;
    }

    /** The client binds the unit to the key and presses it; the server answers with FX. */
    private void press(ServerPlayer player, int slot, SuitModuleType unit) {
        // The binding packet is ticked first so the slot holds the unit before the fire request
        // arrives.
        PacketDistributor.sendToServer(new NanoPackets.BurstAssign((byte) slot, unit.id()));
        TestGame.tick(player.server, 1);
        // Clearing here drops any effects from the binding, so denial() and the asserts see only
        // the request's answer.
        fx.clear();
        PacketDistributor.sendToServer(new NanoPackets.BurstRequest((byte) slot, 1f, 0f));
        TestGame.tick(player.server, 1);
    }

    private int denial() {
        // Value carried by the first denial effect, or −1 when the request was not refused.
        return fx.stream().filter(f -> f.kind() == NanoPackets.FX_DENIED).mapToInt(f -> (int) f.a()).findFirst().orElse(-1);
    }

    private static long eu(ServerPlayer player) {
        long sum = 0;
        // Total charge across all four worn pieces, since the cost may be drawn from any of them.
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            sum += SuitModules.energy(player.getItemBySlot(slot));
        }
        return sum;
    }

    @Test
    void anActiveNanosaberSpeedsTheAttackWithKineticMeshAlone() {
        ServerPlayer player = TestGame.join(TestGame.start(), "Mesh");
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_NANO_HELMET.get()));
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_NANO_CHESTPLATE.get(), SuitModuleType.KINETIC_MESH));
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_NANO_LEGGINGS.get()));
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_NANO_BOOTS.get()));
        ItemStack saber = new ItemStack(mio_icif_normal.NANOSABER.get());
        mio_icif_normal.NANOSABER.get().setEnergy(saber, mio_icif_nanosaber.MAX_ENERGY);
        PlayerActions.hold(player, saber);
        // One tick so the held saber's idle attack speed is in place before it is read.
        TestGame.tick(player.server, 1);
        double idle = player.getAttributeValue(Attributes.ATTACK_SPEED);

        // ToolTogglePacket switches the held nanosaber on; the expected speed is the idle value
        // times 1 + hfAttackSpeed(1) from the tier-1 mesh.
        PacketDistributor.sendToServer(new ToolTogglePacket());
        TestGame.tick(player.server, 1);

        assertEquals(idle * (1 + NanoSuit.hfAttackSpeed(1)), player.getAttributeValue(Attributes.ATTACK_SPEED), 1e-9);
    }

    @Test
    void theWornSuitRegainsReserveForEuAndShedsHeat() {
        ServerPlayer player = wearer();
        NanoCoreState s = NanoSuit.state(player);
        // Brings tickCount to a multiple of 10 (from 13, 7 more ticks), so the 20-tick window
        // starts on a fixed boundary.
        TestGame.tick(player.server, 10 - player.tickCount % 10);
        s.reserve = 50f;
        s.heat = 40f;
        long before = eu(player);
        TestGame.tick(player.server, 20);
        // Over the window, reserve rises by exactly reserveRegen and heat falls by exactly
        // heatDissipation.
        assertEquals(50f + NanoConfig.reserveRegen(), s.reserve, 0.01f);
        assertEquals(40f - NanoConfig.heatDissipation(), s.heat, 0.01f);
        // The regain is paid in EU: at least ceil(reserveRegen × euPerReserve) leaves the four
        // pieces.
        assertTrue(eu(player) <= before - (long) Math.ceil(NanoConfig.reserveRegen() * NanoConfig.euPerReserve()));
    }

    @Test
    void theBurstKeysFireTheBoundUnitsWithTheirCostsAndRefuseOnCooldownReserveOverheatAndConflict() {
        ServerPlayer player = wearer();
        NanoCoreState s = NanoSuit.state(player);

        press(player, 0, SuitModuleType.MYOFIBER);
        // The binding packet stores the unit's id as the primary slot 0 binding.
        assertEquals(SuitModuleType.MYOFIBER.id(), s.primary, "the assignment bound the unit");
        assertTrue(fx.stream().anyMatch(f -> f.kind() == NanoPackets.FX_DASH));
        assertTrue(s.dashTicks > 0 || player.getDeltaMovement().horizontalDistanceSqr() > 0);
        // Reserve starts at 100; one myofiber burst takes its reserveCost, within 1 of tolerance.
        assertEquals(100f - NanoConfig.burst(SuitModuleType.MYOFIBER).reserveCost(), s.reserve, 1f);
        assertTrue(s.cooldown(SuitModuleType.MYOFIBER.id()) > 0);
        fx.clear();
        // Firing slot 0 again at once, without rebinding, meets the myofiber's cooldown.
        PacketDistributor.sendToServer(new NanoPackets.BurstRequest((byte) 0, 1f, 0f));
        TestGame.tick(player.server, 1);
        assertEquals(NanoBursts.DENY_COOLDOWN, denial());

        // Reserve and heat are reset before later presses so the earlier bursts' costs do not
        // cause a refusal the step is not testing.
        s.reserve = 100f;
        s.heat = 0f;
        press(player, 1, SuitModuleType.EMP_EMITTER);
        assertTrue(fx.stream().anyMatch(f -> f.kind() == NanoPackets.FX_EMP));
        assertTrue(s.cooldown(SuitModuleType.EMP_EMITTER.id()) > 0);

        s.heat = 0f;
        press(player, 0, SuitModuleType.RECON_CLOUD);
        assertTrue(s.reconTicks > 0);

        s.heat = 0f;
        s.reserve = 0f;
        press(player, 1, SuitModuleType.KINETIC_MESH);
        // With reserve at 0 the mesh burst is refused for reserve, not for cooldown or heat.
        assertEquals(NanoBursts.DENY_RESERVE, denial());
        s.reserve = 100f;
        s.overheated = true;
        // With the overheated flag set and heat at the player's cap, the refusal value is
        // DENY_OVERHEAT.
        s.heat = NanoSuit.heatCap(player);
        press(player, 1, SuitModuleType.KINETIC_MESH);
        assertEquals(NanoBursts.DENY_OVERHEAT, denial());
        s.overheated = false;
        s.heat = 0f;
        // With both conditions cleared, the same press goes through and starts the mesh timer.
        press(player, 1, SuitModuleType.KINETIC_MESH);
        assertTrue(s.meshTicks > 0);

        // camo and mesh exclude each other; camo toggles off on a second press
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_NANO_CHESTPLATE.get(),
                SuitModuleType.OPTICAL_CAMO, SuitModuleType.KINETIC_MESH, SuitModuleType.EMP_EMITTER));
        press(player, 0, SuitModuleType.OPTICAL_CAMO);
        // The mesh is still running from the earlier press, so camo on slot 0 is refused as a
        // conflict.
        assertEquals(NanoBursts.DENY_CONFLICT, denial());
        // Setting the mesh timer to 1 and ticking once lets the mesh run out before camo is tried
        // again.
        s.meshTicks = 1;
        TestGame.tick(player.server, 1);
        s.heat = 0f;
        press(player, 0, SuitModuleType.OPTICAL_CAMO);
        assertTrue(s.camoActive());
        // A second camo press while it is active turns it off.
        press(player, 0, SuitModuleType.OPTICAL_CAMO);
        assertFalse(s.camoActive());
    }
}
