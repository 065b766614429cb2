/*
 * Drives the nano and quantum suits' client code against a running game and server. Each test
 * starts a fresh game through player(), which also installs a hook that records every Fx packet in
 * the fx list before handing it to NanoClient.acceptFx. After each test, untap puts the plain
 * handler back. Keys are pressed through their mappings or through raw GLFW events. Results are
 * read from the synced NanoClient state, the server's NanoSuit and QuantumCore state, the recorded
 * effects or the rendered text.
 */
package com.beldaria.singularity_iteration.common.client.suit.nano;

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
import com.beldaria.singularity_iteration.common.item.tools.mio_icif_nanosaber;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.UnitRef;
import com.beldaria.singularity_iteration.common.suit.core.FrameCore;
import com.beldaria.singularity_iteration.common.suit.core.FrameCores;
import com.beldaria.singularity_iteration.common.suit.nano.NanoPackets;
import com.beldaria.singularity_iteration.common.suit.nano.NanoSuit;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumCore;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumPackets;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumSynergy;
import com.beldaria.singularity_iteration.core.prefab.item.AbstractElectricArmor;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/** The nano and quantum suits' client, driven through the stand-in client: keys, HUDs, movement assists and FX. */
class NanoClientTest {
    /**
     * Translation keys of the mappings, used to look them up through RegisterKeyMappingsEvent.key.
     */
    private static final String PRIMARY = "key.mio_icif.nano_burst_primary";
    private static final String SECONDARY = "key.mio_icif.nano_burst_secondary";
    private static final String CORE = "key.mio_icif.core_burst";
    /**
     * Filled by the hook that tap installs. Tests clear it before a step so they see only that
     * step's effects.
     */
    private final List<NanoPackets.Fx> fx = new ArrayList<>();

    /** A tap on the effects that reach the client, passed on to it as they come. */
    private void tap() {
        // The hook records first and then forwards, so the client still reacts to each effect
        // while the test keeps a copy.
        NanoPackets.FX_HOOK = f -> {
            fx.add(f);
            NanoClient.acceptFx(f);
        };
    }

    @AfterEach
    void untap() { NanoPackets.FX_HOOK = NanoClient::acceptFx; }

    private static ItemStack piece(Item item, int tier, SuitModuleType... units) {
        ItemStack stack = new ItemStack(item);
        ((AbstractElectricArmor) item).setEnergy(stack, 10_000_000);
        // The unit id serves as the failure message, naming the install that failed.
        for (SuitModuleType unit : units) assertTrue(SuitModules.install(stack, UnitRef.of(unit), tier), unit.id());
        return stack;
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = TestGame.join(TestGame.start(), name);
        tap();
        // A 9 by 9 stone floor at y 63, so the player starts standing at (0.5, 64, 0.5).
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) player.serverLevel().setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        player.setPos(0.5, 64, 0.5);
        return player;
    }

    /**
     * Builds a full nano suit: EMP_EMITTER in the chest, MYOFIBER in the legs, and the boots carry
     * feet's unit unless feet is null.
     */
    private ServerPlayer nano(String name, SuitModuleType feet) {
        ServerPlayer player = player(name);
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_NANO_HELMET.get(), 1));
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_NANO_CHESTPLATE.get(), 1, SuitModuleType.EMP_EMITTER));
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_NANO_LEGGINGS.get(), 1, SuitModuleType.MYOFIBER));
        PlayerActions.wear(player, feet == null ? piece(mio_icif_items_armors.ARMOR_NANO_BOOTS.get(), 1)
                : piece(mio_icif_items_armors.ARMOR_NANO_BOOTS.get(), 1, feet));
        return player;
    }

    /** The player presses and lets go of the bound key. */
    private static void press(String name) {
        KeyMapping key = RegisterKeyMappingsEvent.key(name);
        key.setDown(true);
        key.setDown(false);
    }

    private static String screen() {
        return Minecraft.getInstance().render(0, 0).allText();
    }

    @Test
    void thePrimaryBurstKeyDashesAndIsRefusedOnCooldownWithoutSending() {
        ServerPlayer player = nano("Dasher", null);
        NanoClient.assign(0, SuitModuleType.MYOFIBER.id());
        // Twenty ticks let the binding reach the server and sync back.
        TestGame.tick(player.server, 20);
        assertEquals(SuitModuleType.MYOFIBER.id(), NanoClient.sync().primaryKey(), "the binding reached the client");

        press(PRIMARY);
        TestGame.tick(player.server, 2);
        // The message lists each received kind with its first value, plus the client's first
        // denial reason and its time, to diagnose a missing dash.
        assertTrue(fx.stream().anyMatch(f -> f.kind() == NanoPackets.FX_DASH), "the server dashed and told the client " + fx.stream().map(f -> f.kind() + ":" + f.a()).toList() + " denied " + NanoClient.deniedReason[0] + " at " + NanoClient.deniedAt[0]);
        assertTrue(NanoSuit.state(player).cooldown(SuitModuleType.MYOFIBER.id()) > 0);
        Vec3 predicted = Minecraft.getInstance().player.getDeltaMovement();
        // A squared horizontal speed above 0.25 means more than 0.5 blocks per tick on the
        // client's own player.
        assertTrue(predicted.horizontalDistanceSqr() > 0.25, "the client moves its own player along the dash: " + predicted);

        // Clearing the list isolates the second press.
        fx.clear();
        press(PRIMARY);
        TestGame.tick(player.server, 2);
        // No packet came back because the client refused the press from its own synced cooldown
        // and sent nothing.
        assertTrue(fx.isEmpty(), "nothing was sent, so the server answered nothing");
        assertTrue(screen().contains("COOLDOWN"), "the chip names the reason");
    }

    @Test
    void theCoreBurstKeyDischargesAPropulsionCoreAndOtherwiseSaysSo() {
        // This player wears only a quantum chestplate with the PROPULSION core.
        ServerPlayer player = player("Arc");
        ItemStack chest = piece(mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get(), 1);
        FrameCores.install(chest, FrameCore.PROPULSION);
        PlayerActions.wear(player, chest);
        TestGame.tick(player.server, 2);
        press(CORE);
        TestGame.tick(player.server, 2);
        assertTrue(fx.stream().anyMatch(f -> f.kind() == NanoPackets.FX_DISCHARGE), "the core discharged");

        // A second game with a chestplate that has no core: the same key must send nothing and
        // show a message instead.
        ServerPlayer bare = player("NoCore");
        PlayerActions.wear(bare, piece(mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get(), 1));
        TestGame.tick(bare.server, 2);
        fx.clear();
        press(CORE);
        TestGame.tick(bare.server, 2);
        assertTrue(fx.isEmpty());
        assertTrue(screen().contains("hud.mio_icif.core.no_burst"), "the action bar says the core has no burst");
    }

    @Test
    void theNanoHudShowsReserveHeatAndBothChipsWithTheirCooldown() {
        ServerPlayer player = nano("Hud", null);
        NanoClient.assign(0, SuitModuleType.MYOFIBER.id());
        NanoClient.assign(1, SuitModuleType.EMP_EMITTER.id());
        TestGame.tick(player.server, 20);
        String idle = screen();
        // A fresh suit idles at full reserve and no heat, shown as RSV 100 and HEAT 00.
        assertTrue(idle.contains("RSV 100") && idle.contains("HEAT 00"), idle);
        assertTrue(idle.contains("DASH") && idle.contains("EMP"), idle);

        // The secondary key fires the unit bound to slot 1, the EMP.
        press(SECONDARY);
        TestGame.tick(player.server, 20);
        String after = screen();
        assertFalse(after.contains("RSV 100"), "the EMP paid reserve: " + after);
        // The regex requires a line holding only a one-decimal number such as "3.5": the seconds
        // left on the chip.
        assertTrue(after.matches("(?s).*\\n\\d+\\.\\d\\n.*"), "the EMP chip counts its cooldown down in seconds: " + after);
    }

    /** The player presses and lets go of G, for every binding on it. */
    private static void pressG(ServerPlayer player) {
        // A raw GLFW event reaches every mapping bound to G, unlike setDown on a single mapping,
        // so the test sees which binding takes the press.
        RegisterKeyMappingsEvent.keyboard(GLFW.GLFW_KEY_G, true);
        TestGame.tick(player.server, 1);
        RegisterKeyMappingsEvent.keyboard(GLFW.GLFW_KEY_G, false);
        TestGame.tick(player.server, 1);
    }

    @Test
    void gSwitchesAHeldNanosaberInsteadOfOpeningTheWheelAndItsHfSyncReachesTheHud() {
        ServerPlayer player = nano("Blade", null);
        // A wingman commander: the quantum chestplate's relay, so G would otherwise open the command wheel.
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get(), 1, SuitModuleType.ENTANGLEMENT_RELAY));
        ItemStack saber = new ItemStack(mio_icif_normal.NANOSABER.get());
        mio_icif_normal.NANOSABER.get().setEnergy(saber, mio_icif_nanosaber.MAX_ENERGY);
        PlayerActions.hold(player, saber);
        TestGame.tick(player.server, 20);

        pressG(player);
        assertTrue(mio_icif_nanosaber.isActive(player.getMainHandItem()), "G switched the held saber on");
        // No screen opened, so the wheel did not receive the press.
        assertEquals(null, Minecraft.getInstance().screen, "the tool took the press, not the wheel");
        TestGame.tick(player.server, 20);
        // The client's value must equal the server's, not merely be nonzero.
        assertTrue(NanoClient.hfLevel > 0 && NanoClient.hfLevel == NanoSuit.hfLevel(player), "the HF level reached the client");
        assertTrue(screen().contains("HF"), "the HUD shows the HF sync");

        pressG(player);
        assertFalse(mio_icif_nanosaber.isActive(player.getMainHandItem()), "a second G switches it off");
    }

    @Test
    void theQuantumHudShowsCoherenceBandwidthLinksAndDecoherence() {
        ServerPlayer player = player("Coherent");
        // Helmet and chestplate are tier 2, legs and boots tier 1. The LinkToggle packet turns on
        // the PHASE_COUNTER link, whose code the HUD must then show.
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_QUANTUM_HELMET.get(), 2, SuitModuleType.BEHAVIOR_PREDICTOR));
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get(), 2, SuitModuleType.PHASE_MODULATOR, SuitModuleType.DEFLECTOR));
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_QUANTUM_LEGGINGS.get(), 1));
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_QUANTUM_BOOTS.get(), 1, SuitModuleType.PHASE_JUMP_DRIVE));
        PacketDistributor.sendToServer(new QuantumPackets.LinkToggle(QuantumSynergy.PHASE_COUNTER.id));
        TestGame.tick(player.server, 20);
        String hud = screen();
        assertTrue(hud.contains("COH "), hud);
        // QB is printed as two integers separated by a slash.
        assertTrue(hud.matches("(?s).*QB \\d+/\\d+.*"), hud);
        assertTrue(hud.contains(QuantumSynergy.PHASE_COUNTER.code), "the link chip: " + hud);

        // Spending 10,000 drains the core far enough that the HUD switches to DECOHERENT.
        QuantumCore.spend(player, QuantumCore.state(player), 10_000F);
        TestGame.tick(player.server, 2);
        assertTrue(screen().contains("DECOHERENT"));
    }

    @Test
    void geckoSetaeClingsToAWallAndShockGelBouncesAJumpAfterAFall() {
        ServerPlayer player = nano("Gecko", SuitModuleType.GECKO_SETAE);
        // Two stacked stone blocks at z = 1 form a wall just south of the player.
        player.serverLevel().setBlock(new BlockPos(0, 64, 1), Blocks.STONE.defaultBlockState(), 3);
        player.serverLevel().setBlock(new BlockPos(0, 65, 1), Blocks.STONE.defaultBlockState(), 3);
        player.setPos(0.5, 64, 0.7);
        // Moving 0.5 south from z 0.7 presses the player against that wall.
        player.move(MoverType.SELF, new Vec3(0, 0, 0.5));
        var local = Minecraft.getInstance().player;
        local.setShiftKeyDown(true);
        TestGame.tick(player.server, 1);
        // One tick with shift held against the wall sets the client player's vertical speed to
        // exactly 0.2.
        assertEquals(0.2, local.getDeltaMovement().y, 1e-6, "holding shift against the wall climbs");
        local.setShiftKeyDown(false);

        // A second game replaces the client player object, so local is read again.
        ServerPlayer jumper = nano("Gel", SuitModuleType.SHOCK_GEL);
        local = Minecraft.getInstance().player;
        jumper.setPos(0.5, 70, 0.5);
        jumper.setDeltaMovement(0, -0.1, 0);
        // Allows up to 30 ticks for the fall from y 70; the loop stops on landing.
        for (int i = 0; i < 30 && !jumper.onGround(); i++) TestGame.tick(jumper.server, 1);
        assertTrue(jumper.onGround(), "landed");
        local.input.jumping = true;
        TestGame.tick(jumper.server, 1);
        local.input.jumping = false;
        // 0.42 is the vanilla jump speed. After the fall it must be 1.5 times that, which is 0.63.
        assertEquals(0.42 * 1.5, local.getDeltaMovement().y, 1e-6, "the landing's energy goes into the jump");
    }

    @Test
    void eachSuitsServerEffectsAreTakenByTheClientAndLoggingOutClearsThem() {
        ServerPlayer player = nano("Fx", null);
        TestGame.tick(player.server, 2);
        int id = Minecraft.getInstance().player.getId();
        // Seven kinds covering the effects of both suits.
        byte[] kinds = {NanoPackets.FX_DASH, NanoPackets.FX_EMP, NanoPackets.FX_CAMO_ON, QuantumPackets.FX_BLINK,
                QuantumPackets.FX_FIELD_ON, QuantumPackets.FX_DILATION_ON, QuantumPackets.FX_VOLLEY};
        for (byte kind : kinds) {
            // Each packet names the client player, with a target list holding its id and a
            // three-float array for the kinds that read them.
            PacketDistributor.sendToPlayer(player, new NanoPackets.Fx(id, kind, 0.5F, 64F, 0.5F, 1F, 0F, 6F,
                    new int[] {id}, new float[] {0.5F, 65F, 3F}));
            TestGame.tick(player.server, 1);
            // Rendering after each packet runs the drawing code for that effect.
            screen();
        }
        // One recorded packet for each kind sent.
        assertEquals(kinds.length, fx.size());
        assertTrue(NanoFx.camoActive(id), "the camo runs on the client");
        assertTrue(QuantumActionFx.glowActive() && QuantumActionFx.hazeActive(), "the quantum effects are drawn");

        // Disconnecting must clear the camo, glow and haze state.
        Minecraft.getInstance().disconnect();
        assertFalse(NanoFx.camoActive(id));
        assertFalse(QuantumActionFx.glowActive() || QuantumActionFx.hazeActive(), "logging out cleared them");
    }
}
