/*
 * Drives the Quantum Mod Station end to end through its client screen and menu clicks. The player
 * shift-clicks a chestplate and cores out of the hotbar into the station, then presses labelled
 * buttons. The test then reads back the piece, which stays the same stack object as
 * station.suit(). It covers a frame core install that keeps the stored energy, a helmet core
 * refused with a reason shown on screen, a unit install, and removing the core back into the
 * inventory.
 */
package com.beldaria.singularity_iteration.common.suit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.client.suit.QuantumModStationScreen;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.common.suit.core.FrameCore;
import com.beldaria.singularity_iteration.common.suit.core.FrameCores;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

class QuantumModStationTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    /**
     * The test treats inventory slot n as menu slot HOTBAR + n; inventory slots 0 to 3 are moved
     * this way.
     */
    private static final int HOTBAR = 29;

    /**
     * Buttons are found by their message text, which shows as the raw translation key here. Every
     * child is cast to AbstractWidget, and the click lands one pixel inside the button's corner.
     */
    private static void click(String label) {
        Screen screen = Minecraft.getInstance().screen;
        AbstractWidget button = screen.children().stream().map(AbstractWidget.class::cast)
                .filter(w -> w.getMessage().getString().equals(label)).findFirst().orElseThrow();
        screen.mouseClicked(button.getX() + 1, button.getY() + 1, 0);
    }

    @Test
    void installsAFrameCoreAndAUnitRefusesAWrongSlotWithItsReasonAndTakesTheCoreOffAgain() {
        MinecraftServer server = TestGame.start();
        ServerPlayer player = TestGame.join(server, "Builder");
        PlayerActions.place(player, POS, SuitRegistry.STATION_ITEM.get(), 0);
        ItemStack chest = new ItemStack(mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get());
        mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get().setEnergy(chest, 5_000);
        var inv = player.getInventory().items;
        inv.set(0, chest);
        inv.set(1, new ItemStack(SuitRegistry.CORES.get(FrameCore.GRAVITON).get()));
        inv.set(2, new ItemStack(SuitRegistry.CORES.get(FrameCore.SOLAR_ARRAY_1).get()));
        inv.set(3, new ItemStack(SuitRegistry.unitItem(SuitModuleType.DEFLECTOR)));
        TestGame.use(player, POS);
        assertInstanceOf(QuantumModStationScreen.class, Minecraft.getInstance().screen);
        var station = (QuantumModStationBlockEntity) server.overworld().getBlockEntity(POS);

        // The chestplate goes into the suit slot, and the graviton core goes into the INPUT slot.
        PlayerActions.click(HOTBAR, ClickType.QUICK_MOVE);
        PlayerActions.click(HOTBAR + 1, ClickType.QUICK_MOVE);
        ItemStack piece = station.suit();
        assertTrue(piece.is(mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get()), "the piece went into its slot");
        click("gui.mio_icif.station.install");
        assertEquals(FrameCore.GRAVITON, FrameCores.core(piece));
        assertEquals(5_000, SuitModules.energy(piece), "energy survives the install");
        assertTrue(station.getItems().getItem(QuantumModStationBlockEntity.INPUT).isEmpty(), "the core was used");
        // The working flag is expected to hold for exactly WORK_TICKS ticks after an install.
        assertTrue(station.isClientWorking());
        TestGame.tick(server, QuantumModStationBlockEntity.WORK_TICKS);
        assertFalse(station.isClientWorking());

        // Shift-clicking the solar array core puts it into the input; the station refuses it with
        // WRONG_SLOT.
        PlayerActions.click(HOTBAR + 2, ClickType.QUICK_MOVE);
        click("gui.mio_icif.station.install");
        assertEquals(QuantumModStationBlockEntity.Reason.WRONG_SLOT, station.reason(), "a helmet core on a chestplate");
        assertEquals(FrameCore.GRAVITON, FrameCores.core(piece));
        String shown = Minecraft.getInstance().render(0, 0).allText();
        assertTrue(shown.contains("gui.mio_icif.station.refused.wrong_slot"), shown);
        // Moves the refused core out of menu slot 1 before the unit goes in.
        PlayerActions.click(1, ClickType.QUICK_MOVE);

        PlayerActions.click(HOTBAR + 3, ClickType.QUICK_MOVE);
        click("gui.mio_icif.station.install");
        assertEquals(QuantumModStationBlockEntity.Reason.NONE, station.reason());
        assertEquals(1, SuitModules.tier(piece, SuitModuleType.DEFLECTOR.id()));
        // After the deflector unit is installed at tier 1, the piece reports 3 lattice in use.
        assertEquals(3, SuitModules.latticeUsed(piece));

        // Removing the core clears it from the piece but keeps the 5 000 energy, and the core item
        // goes back to the player.
        click("gui.mio_icif.station.remove_core");
        assertNull(FrameCores.core(piece));
        assertEquals(5_000, SuitModules.energy(piece));
        assertTrue(player.getInventory().items.stream().anyMatch(s -> s.is(SuitRegistry.CORES.get(FrameCore.GRAVITON).get())),
                "the core came back");
    }
}
