/*
 * Tests the quantum suit inside a running test game. Each test first calls wearer(), which dresses
 * a player in four charged quantum pieces with units installed and swaps the client packet hooks
 * for lists that record effects and link replies. Actions are then driven by sending key-assign
 * and request packets and ticking the server. Assertions read the shared QuantumCoreState for
 * coherence, field, phase and dilation, read the denial effect for refusal reasons, and sum the
 * energy stored in the pieces to measure EU use. unhook puts the saved hooks back only if wearer()
 * ran.
 */
package com.beldaria.singularity_iteration.common.suit.quantum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.UnitRef;
import com.beldaria.singularity_iteration.common.suit.nano.NanoCoreState;
import com.beldaria.singularity_iteration.common.suit.nano.NanoPackets;
import com.beldaria.singularity_iteration.common.suit.nano.NanoSuit;
import com.beldaria.singularity_iteration.core.api.suit.SuitActionBehavior;
import com.beldaria.singularity_iteration.core.api.suit.SuitActionSpec;
import com.beldaria.singularity_iteration.core.api.suit.SuitModuleBehavior;
import com.beldaria.singularity_iteration.core.api.suit.SuitModuleRegistry;
import com.beldaria.singularity_iteration.core.api.suit.SuitModuleSpec;
import com.beldaria.singularity_iteration.core.api.suit.SuitQuantumActions;
import com.beldaria.singularity_iteration.core.prefab.item.AbstractElectricArmor;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

class QuantumSuitTest {
    /**
     * Effects recorded by the FX hook during a test; press clears it just before each request, so
     * denial() sees only the last press.
     */
    private final List<NanoPackets.Fx> fx = new ArrayList<>();
    /**
     * Link replies recorded by the LINK hook, in the order the server sends them.
     */
    private final List<QuantumPackets.LinkResult> links = new ArrayList<>();

    /** The client's own hooks, put back after each test. */
    private java.util.function.Consumer<NanoPackets.Fx> clientFx;
    private java.util.function.Consumer<QuantumPackets.LinkResult> clientLink;
    /**
     * Set only after the real hooks have been saved, so a test that never calls wearer() does not
     * overwrite the hooks with these unset fields.
     */
    private boolean hooked;

    @AfterEach
    void unhook() {
        if (!hooked) return;
        NanoPackets.FX_HOOK = clientFx;
        QuantumPackets.LINK_HOOK = clientLink;
    }

    /**
     * Builds one armour piece charged to 10,000,000 and installs each listed unit at the given
     * tier; a failed install fails the test, with the unit id as the message. The cast requires an
     * AbstractElectricArmor item.
     */
    private static ItemStack piece(Item item, int tier, SuitModuleType... units) {
        ItemStack stack = new ItemStack(item);
        ((AbstractElectricArmor) item).setEnergy(stack, 10_000_000);
        for (SuitModuleType unit : units) assertTrue(SuitModules.install(stack, UnitRef.of(unit), tier), unit.id());
        return stack;
    }

    private ServerPlayer wearer() {
        ServerPlayer player = TestGame.join(TestGame.start(), "Quantum");
        // Lays a stone floor at y 63 over x -3..3 and z -3..12, so the player stands at y 64 and a
        // blink along +z has ground to land on.
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 12; z++) player.serverLevel().setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        player.setPos(0.5, 64, 0.5);
        // Helmet and chestplate are tier 2; leggings and boots are tier 1. The leggings carry no
        // unit, which leaves room for the addon test to install its own units there.
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_QUANTUM_HELMET.get(), 2, SuitModuleType.BEHAVIOR_PREDICTOR));
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get(), 2, SuitModuleType.PHASE_MODULATOR, SuitModuleType.DEFLECTOR));
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_QUANTUM_LEGGINGS.get(), 1));
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_QUANTUM_BOOTS.get(), 1, SuitModuleType.PHASE_JUMP_DRIVE));
        // The originals are saved before the hooks are replaced, which is what lets unhook restore
        // them afterwards.
        clientFx = NanoPackets.FX_HOOK;
        clientLink = QuantumPackets.LINK_HOOK;
        hooked = true;
        NanoPackets.FX_HOOK = fx::add;
        QuantumPackets.LINK_HOOK = links::add;
        return player;
    }

    /**
     * Assigns the unit to key slot 0 and ticks once so the server handles the assignment. It then
     * clears old effects, sends a request with zero aim values and ticks again, so each packet is
     * processed in its own tick.
     */
    private void press(ServerPlayer player, SuitModuleType unit) {
        PacketDistributor.sendToServer(new NanoPackets.BurstAssign((byte) 0, unit.id()));
        TestGame.tick(player.server, 1);
        fx.clear();
        PacketDistributor.sendToServer(new NanoPackets.BurstRequest((byte) 0, 0f, 0f));
        TestGame.tick(player.server, 1);
    }

    private int denial() {
        // Returns the a value of the first denial effect as the reason code, or -1 when the last
        // press was not refused.
        return fx.stream().filter(f -> f.kind() == NanoPackets.FX_DENIED).mapToInt(f -> (int) f.a()).findFirst().orElse(-1);
    }

    /**
     * Sums the stored energy of the head, chest, legs and feet pieces; an empty slot adds whatever
     * SuitModules.energy reports for it.
     */
    private static long eu(ServerPlayer player) {
        long sum = 0;
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            sum += SuitModules.energy(player.getItemBySlot(slot));
        }
        return sum;
    }

    @Test
    void coherenceRegrowsForEuAndAnEmptyPoolDecoheresAndLocksTheActionsOut() {
        ServerPlayer player = wearer();
        QuantumCoreState s = QuantumCore.state(player);
        // A low pool leaves room to regrow. The assertion takes the configured regen as a rate per
        // 20 ticks, so 40 ticks should add twice it, within 0.5, while the total EU drops.
        s.coherence = 10f;
        long before = eu(player);
        TestGame.tick(player.server, 40);
        assertEquals(10f + 2 * (float) QuantumConfig.coherenceRegen(), s.coherence, 0.5f);
        assertTrue(eu(player) < before);

        press(player, SuitModuleType.DEFLECTOR);
        assertTrue(s.fieldOn);
        // Drops the pool almost to empty while the field runs. Within three ticks the field must
        // fall, the decoherent timer must start, and a blink must then be refused with
        // DENY_DECOHERENT.
        s.coherence = 0.01f;
        TestGame.tick(player.server, 3);
        assertFalse(s.fieldOn, "the sustained field fell with the pool");
        assertTrue(s.decoherentTicks > 0);
        press(player, SuitModuleType.PHASE_JUMP_DRIVE);
        assertEquals(QuantumActions.DENY_DECOHERENT, denial());
    }

    @Test
    void theGateFiresBlinkPhaseFieldAndDilationForCoherenceWithCooldownsAndReasons() {
        ServerPlayer player = wearer();
        QuantumCoreState s = QuantumCore.state(player);

        // The starting coherence of a fresh wearer serves as the full value for the refills below.
        float full = s.coherence;
        press(player, SuitModuleType.PHASE_JUMP_DRIVE);
        assertTrue(player.getZ() > 2.0, "blinked along the look");
        // A Y in [64, 65) means the player landed on top of the stone at y 63 rather than inside
        // it.
        assertTrue(player.getY() >= 64 && player.getY() < 65, "onto the floor, not into it");
        assertTrue(s.coherence < full);
        press(player, SuitModuleType.PHASE_JUMP_DRIVE);
        // An immediate second blink must be refused with reason code 3, which the assertion labels
        // the blink gap.
        assertEquals(3, denial(), "the blink gap");

        // tunnel: a phase right after a blink costs half
        s.coherence = full;
        press(player, SuitModuleType.PHASE_MODULATOR);
        // The pool must end at full minus half the modulator's cost, because this phase follows a
        // blink.
        assertEquals(full - QuantumActions.spec(UnitRef.of(SuitModuleType.PHASE_MODULATOR)).coherenceCost() / 2f, s.coherence, 0.01f);
        assertTrue(QuantumCore.phased(player));
        float health = player.getHealth();
        // Generic damage while phased leaves health unchanged; after phaseTicks + 1 ticks the
        // phase must be over.
        player.hurt(player.damageSources().generic(), 6f);
        assertEquals(health, player.getHealth(), "immune while phased");
        TestGame.tick(player.server, s.phaseTicks + 1);
        assertFalse(QuantumCore.phased(player));

        TestGame.tick(player.server, 200);
        s.coherence = full;
        press(player, SuitModuleType.DEFLECTOR);
        assertTrue(s.fieldOn);
        // The armour stand, ten blocks ahead, is only the arrow's owner. The arrow starts two
        // blocks ahead at y 65, moving at -0.4 per tick along z toward the player, and after two
        // ticks the field must list it in frozen under its entity id.
        ArmorStand shooter = new ArmorStand(new EntityType<>("minecraft:armor_stand"), player.level());
        shooter.setPos(player.getX(), 64, player.getZ() + 10);
        player.level().addFreshEntity(shooter);
        Arrow arrow = new Arrow(player.level(), shooter, new ItemStack(Items.ARROW));
        arrow.setPos(player.getX(), 65, player.getZ() + 2);
        arrow.setDeltaMovement(0, 0, -0.4);
        player.level().addFreshEntity(arrow);
        TestGame.tick(player.server, 2);
        assertTrue(s.frozen.containsKey(arrow.getId()), "the field holds the shot");
        // Pressing the deflector again turns the field off and releases the held arrow with a
        // positive z velocity, away from the player.
        press(player, SuitModuleType.DEFLECTOR);
        assertFalse(s.fieldOn, "switched off by key");
        assertTrue(arrow.getDeltaMovement().z > 0, "and the held shot is thrown back");

        s.coherence = full;
        // Dilation must start with a positive timer and count down to exactly 0 within
        // dilationTicks + 2 ticks.
        press(player, SuitModuleType.BEHAVIOR_PREDICTOR);
        assertTrue(s.dilationTicks > 0);
        TestGame.tick(player.server, s.dilationTicks + 2);
        assertEquals(0, s.dilationTicks);
    }

    @Test
    void aLinkTogglePacketLinksTwoInstalledUnitsAndAnswers() {
        ServerPlayer player = wearer();
        // Two toggles in a row: PHASE_COUNTER must be answered LINKED and PREDICTIVE_GUIDANCE
        // MISSING_UNITS. The link list must then be stored on the chestplate stack, with only the
        // first synergy in it.
        PacketDistributor.sendToServer(new QuantumPackets.LinkToggle(QuantumSynergy.PHASE_COUNTER.id));
        TestGame.tick(player.server, 1);
        PacketDistributor.sendToServer(new QuantumPackets.LinkToggle(QuantumSynergy.PREDICTIVE_GUIDANCE.id));
        TestGame.tick(player.server, 1);
        assertEquals(List.of(QuantumLinks.LINKED, QuantumLinks.MISSING_UNITS), links.stream().map(l -> (int) l.result()).toList());
        assertEquals(List.of(QuantumSynergy.PHASE_COUNTER.id), QuantumLinks.links(player.getItemBySlot(EquipmentSlot.CHEST)));
        assertTrue(QuantumLinks.active(player, QuantumSynergy.PHASE_COUNTER));
    }
    @Test
    void anAddonActionFiresSustainsForUpkeepAndEndsThroughTheGateAndOneThatThrowsIsEnded() {
        // Registers two addon units for the legs slot, each with a sustained quantum action; calls
        // counts fire, sustain and end for the pulse action. The faulty action's sustain throws,
        // and it keeps the default end.
        ResourceLocation pulse = ResourceLocation.fromNamespaceAndPath("t_qs", "pulse");
        ResourceLocation faulty = ResourceLocation.fromNamespaceAndPath("t_qs", "faulty");
        int[] calls = new int[3];
        for (ResourceLocation id : List.of(pulse, faulty)) {
            SuitModuleRegistry.register(new SuitModuleSpec(id, Set.of(EquipmentSlot.LEGS), 0, 0xFFFFFF, false, id), SuitModuleBehavior.NONE);
        }
        SuitQuantumActions.register(pulse, SuitActionSpec.sustained(10, 20, 40), new SuitActionBehavior() {
            @Override public boolean fire(Player player, ItemStack piece, Vec3 aim) { calls[0]++; return true; }
            @Override public boolean sustain(Player player, ItemStack piece) { calls[1]++; return true; }
            @Override public void end(Player player, ItemStack piece) { calls[2]++; }
        });
        SuitQuantumActions.register(faulty, SuitActionSpec.sustained(10, 20, 40), new SuitActionBehavior() {
            @Override public boolean fire(Player player, ItemStack piece, Vec3 aim) { return true; }
            @Override public boolean sustain(Player player, ItemStack piece) { throw new IllegalStateException("broken addon"); }
        });
        ServerPlayer player = wearer();
        ItemStack legs = player.getItemBySlot(EquipmentSlot.LEGS);
        assertTrue(SuitModules.install(legs, UnitRef.byKey(pulse.toString()), 1));
        assertTrue(SuitModules.install(legs, UnitRef.byKey(faulty.toString()), 1));
        QuantumCoreState s = QuantumCore.state(player);
        NanoCoreState keys = NanoSuit.state(player);

        // Key slot 1 is used for the addon. Full is read after the assign tick, so the later drop
        // covers only the action.
        PacketDistributor.sendToServer(new NanoPackets.BurstAssign((byte) 1, pulse.toString()));
        TestGame.tick(player.server, 1);
        float full = s.coherence;
        PacketDistributor.sendToServer(new NanoPackets.BurstRequest((byte) 1, 0f, 0f));
        TestGame.tick(player.server, 1);
        assertEquals(1, calls[0]);
        assertEquals(pulse.toString(), s.addonKey);
        // Over 20 ticks sustain must run at least 20 times, and the pool must fall by at least the
        // start cost of 10 plus 19 more.
        TestGame.tick(player.server, 20);
        assertTrue(calls[1] >= 20);
        assertTrue(s.coherence <= full - 10 - 19, "the start cost, then the upkeep");
        // A second request on the same key ends the running action: addonKey is cleared, end runs
        // once, and a cooldown is set for the key in the NanoSuit state.
        PacketDistributor.sendToServer(new NanoPackets.BurstRequest((byte) 1, 0f, 0f));
        TestGame.tick(player.server, 1);
        assertEquals("", s.addonKey);
        assertEquals(1, calls[2]);
        assertTrue(keys.cooldown(pulse.toString()) > 0);

        // The faulty action starts normally; within two ticks its throwing sustain must leave
        // addonKey empty.
        PacketDistributor.sendToServer(new NanoPackets.BurstAssign((byte) 1, faulty.toString()));
        TestGame.tick(player.server, 1);
        PacketDistributor.sendToServer(new NanoPackets.BurstRequest((byte) 1, 0f, 0f));
        TestGame.tick(player.server, 2);
        assertEquals("", s.addonKey, "the throwing action was logged and ended");
    }
}
