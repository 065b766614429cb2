/*
 * Checks that crafting a nano piece into a quantum piece in the industrial workbench hands over
 * the units both suits share and gives back the rest. A temporary data pack adds a shapeless
 * recipe: nano leggings plus a diamond. The test places the workbench and opens it. It then moves
 * the ingredients into the grid with pickup clicks and takes the result onto the cursor. The
 * result must keep the shared unit at its tier, and the inventory must receive the nano-only unit
 * and the used densifier.
 */
package com.beldaria.singularity_iteration.common.suit.nano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.common.menu.producer.IndustrialWorkbenchMenu;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.SuitRegistry;
import com.beldaria.singularity_iteration.common.suit.UnitRef;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class NanoRebuildTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    /**
     * The first hotbar slot in the menu: it comes after the 27 main-inventory slots that start at
     * INVENTORY.
     */
    private static final int HOTBAR = IndustrialWorkbenchMenu.INVENTORY + 27;

    @TempDir
    Path pack;

    @Test
    void aNanoPieceCraftedIntoAQuantumPieceHandsOverItsSharedUnitsAndGivesBackTheRest() throws IOException {
        Path recipes = pack.resolve("data/testsuit/recipe");
        Files.createDirectories(recipes);
        Files.writeString(recipes.resolve("quantum_leggings.json"), """
                {"type": "minecraft:crafting_shapeless", "ingredients": [{"item": "mio_icif:armor/item_armor_nano_leggings"},
                 {"item": "minecraft:diamond"}], "result": {"id": "mio_icif:armor/item_armor_quantum_leggings"}}""");
        ServerPlayer player = TestGame.join(TestGame.start(pack), "Builder");
        ItemStack nano = new ItemStack(mio_icif_items_armors.ARMOR_NANO_LEGGINGS.get());
        // The densifier spent here is expected to come back as a single item after the rebuild.
        SuitModules.densify(nano);
        // The resonance field goes in at tier 2, so the rebuilt piece must keep that tier and not
        // just the unit.
        assertTrue(SuitModules.install(nano, UnitRef.of(SuitModuleType.RESONANCE_FIELD), 2));
        assertTrue(SuitModules.install(nano, UnitRef.of(SuitModuleType.MYOFIBER), 1));
        PlayerActions.place(player, POS, mio_icif_blocks.INDUSTRIAL_WORKBENCH_ITEM.get(), 0);
        player.getInventory().items.set(0, nano);
        player.getInventory().items.set(1, new ItemStack(Items.DIAMOND));
        // Using the placed block opens the workbench menu, which the clicks below act on.
        TestGame.use(player, POS);

        // Each pickup click either takes a stack from a slot or drops the carried stack into it,
        // so the four clicks move the leggings and the diamond into the first two grid slots.
        PlayerActions.click(HOTBAR, ClickType.PICKUP);
        PlayerActions.click(IndustrialWorkbenchMenu.GRID, ClickType.PICKUP);
        PlayerActions.click(HOTBAR + 1, ClickType.PICKUP);
        PlayerActions.click(IndustrialWorkbenchMenu.GRID + 1, ClickType.PICKUP);
        // Clicking the result leaves the crafted piece on the cursor instead of in the inventory.
        PlayerActions.click(IndustrialWorkbenchMenu.RESULT, ClickType.PICKUP);

        ItemStack quantum = player.containerMenu.getCarried();
        assertTrue(SuitModules.isQuantumPiece(quantum), "crafted " + quantum);
        assertEquals(2, SuitModules.tier(quantum, SuitModuleType.RESONANCE_FIELD.id()), "the shared unit moved, tier and all");
        // Tier 0 means the myofiber, a nano-only unit, was not carried over.
        assertEquals(0, SuitModules.tier(quantum, SuitModuleType.MYOFIBER.id()), "a quantum piece takes no nano unit");
        var inv = player.getInventory().items;
        // The myofiber returns as its tier-1 unit item, the tier it was installed at.
        assertTrue(inv.stream().anyMatch(s -> s.is(SuitRegistry.unitItem(SuitModuleType.MYOFIBER, 1))), "the myofiber came back");
        assertTrue(inv.stream().anyMatch(s -> s.is(SuitRegistry.LATTICE_DENSIFIER.get()) && s.getCount() == 1), "and the densifier");
    }
}
