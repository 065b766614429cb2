/*
 * Drives the quantum entanglement schedule through the client. A player places the station, wears
 * a quantum helmet and chestplate with units installed, and uses the station with an empty hand.
 * Clicking its entangle button opens EntanglementScreen. Rows are hit by computing their screen
 * coordinates and read by filtering the rendered text for state words in row order. Clicking the
 * phase counter row links it on the chestplate, clicking predictive guidance is refused with the
 * refusal in the row's tooltip, and closing returns to the station.
 */
package com.beldaria.singularity_iteration.common.client.suit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.SuitRegistry;
import com.beldaria.singularity_iteration.common.suit.UnitRef;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumLinks;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumSynergy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

class EntanglementScreenTest {
    /**
     * Gives the piece 1,000,000 energy and installs each unit, failing if any install is refused.
     */
    private static ItemStack piece(mio_icif_items_armors.SuitArmor item, SuitModuleType... units) {
        ItemStack stack = new ItemStack(item);
        item.setEnergy(stack, 1_000_000);
        for (SuitModuleType unit : units) assertTrue(SuitModules.install(stack, UnitRef.of(unit), 2));
        return stack;
    }

    /** The schedule's row of the key: its x and y on the 427 x 240 screen, as the screen lays it out. */
    private static int[] row(String key) {
        // Only the first nine keys are allowed, since later rows would need scrolling.
        int k = QuantumLinks.allKeys().indexOf(key);
        assertTrue(k >= 0 && k < 9, "shown without scrolling");
        // Centres a 316 by 206 panel on a 427 by 240 screen: left is 111 / 2 = 55 and top is 34 /
        // 2 = 17.
        int left = (427 - 316) / 2, top = (240 - 206) / 2;
        // x is 55 + 7 + 150 + 6 + 10 = 228; y is 17 + 18 + 3 + 5 = 43 for row 0, plus 15 per row,
        // so row 2 is at 73.
        return new int[] {left + 7 + 150 + 6 + 10, top + 18 + 3 + k * 15 + 5};
    }

    /** The state the schedule shows on the key's row (the rows' states are drawn in row order). */
    private static String state(String text, String key) {
        // Keeps only lines that are exactly one of the five state words, so the n-th match belongs
        // to the n-th key; any other line that equals such a word would shift the rows.
        List<String> states = text.lines().filter(List.of("LINKED", "OVER CAP", "OFFLINE", "READY", "MISSING")::contains).toList();
        return states.get(QuantumLinks.allKeys().indexOf(key));
    }

    @Test
    void theStationOpensTheScheduleWhoseClickLinksTwoUnitsAndShowsTheVerdict() {
        ServerPlayer player = TestGame.join(TestGame.start(), "Linker");
        BlockPos pos = new BlockPos(0, 64, 0);
        PlayerActions.place(player, pos, SuitRegistry.STATION_ITEM.get(), 0);
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_QUANTUM_HELMET.get(), SuitModuleType.BEHAVIOR_PREDICTOR));
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get(), SuitModuleType.PHASE_MODULATOR, SuitModuleType.DEFLECTOR));
        PlayerActions.hold(player, ItemStack.EMPTY);
        TestGame.tick(player.server, 1);
        TestGame.use(player, pos);
        Screen station = Minecraft.getInstance().screen;
        // The button is found by its message, which reads as the bare translation key here, and is
        // pressed one pixel inside its corner.
        AbstractWidget button = station.children().stream().map(AbstractWidget.class::cast)
                .filter(w -> w.getMessage().getString().equals("gui.mio_icif.station.entangle")).findFirst().orElseThrow();
        station.mouseClicked(button.getX() + 1, button.getY() + 1, 0);
        EntanglementScreen screen = assertInstanceOf(EntanglementScreen.class, Minecraft.getInstance().screen);

        String counter = QuantumSynergy.PHASE_COUNTER.id, guidance = QuantumSynergy.PREDICTIVE_GUIDANCE.id;
        String text = Minecraft.getInstance().render(0, 0).allText();
        // The whole rendered text is passed as the failure message, so a wrong state shows
        // everything drawn.
        assertEquals("READY", state(text, counter), text);
        assertEquals("MISSING", state(text, guidance));

        int[] at = row(counter);
        screen.mouseClicked(at[0], at[1], 0);
        TestGame.tick(player.server, 1);
        // One tick later the chestplate's link list holds just the counter key.
        assertEquals(List.of(counter), QuantumLinks.links(player.getItemBySlot(EquipmentSlot.CHEST)));
        assertEquals("LINKED", state(Minecraft.getInstance().render(0, 0).allText(), counter));

        at = row(guidance);
        screen.mouseClicked(at[0], at[1], 0);
        TestGame.tick(player.server, 1);
        // Rendering with the mouse on the guidance row brings up its tooltip, which must carry the
        // MISSING_UNITS result key.
        assertTrue(Minecraft.getInstance().render(at[0], at[1]).allText().contains("gui.mio_icif.entangle.result." + QuantumLinks.MISSING_UNITS),
                "the refusal shows on the row's tooltip");
        screen.onClose();
        // Closing the schedule goes back to the same station screen it was opened from.
        assertEquals(station, Minecraft.getInstance().screen, "back to the station");
    }
}
