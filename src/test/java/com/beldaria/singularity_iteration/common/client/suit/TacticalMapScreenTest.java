/*
 * Exercises the tactical-map key and the ore scanner from the client. Without the HOLOMAP unit, a
 * key tap only posts an action-bar message. With the unit, the tap opens TacticalMapScreen, which
 * lists the structure starts the server scanned and sent back through TacticalScan. The scan
 * result sits in a static field, so the test clears it before scanning and again after closing the
 * screen. The second test checks that OreScanner reports each ore block at its exact position.
 */
package com.beldaria.singularity_iteration.common.client.suit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.client.integration.RecipeLookup;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.TacticalScan;
import com.beldaria.singularity_iteration.common.suit.UnitRef;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

class TacticalMapScreenTest {
    /** A tap of the tactical-map key, as the game's key handling gives it. */
    private static void tap() {
        // Looks the mapping up by the translation key it was registered under.
        var key = net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent.key("key.mio_icif.tactical_map");
        key.setDown(true);
        // A client tick between press and release lets the key handling see the key down; the
        // second tick sees it released.
        Minecraft.getInstance().tick();
        key.setDown(false);
        Minecraft.getInstance().tick();
    }

    @Test
    void theKeyWithHolomapOpensTheMapWhichShowsTheStructureSitesTheServerSentAndWithoutItSaysSo() {
        ServerPlayer player = TestGame.join(TestGame.start(), "Scout");
        ServerLevel level = player.serverLevel();
        // A stone floor at y 63 from x -2 to 18 and z -2 to 10 for the player to stand on.
        for (int x = -2; x <= 18; x++) for (int z = -2; z <= 10; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        player.setPos(8, 64, 8);
        ResourceLocation id = ResourceLocation.withDefaultNamespace("village_plains");
        // The containment check keeps the same id from being registered twice when several tests
        // run in one JVM.
        if (!BuiltInRegistries.STRUCTURE.containsKey(id)) Registry.register(BuiltInRegistries.STRUCTURE, id, new Structure());
        Structure village = BuiltInRegistries.STRUCTURE.get(id);
        // Chunk (1, 0) spans x 16 to 31, so the piece's box from x 16 to 24 lies inside it, next
        // to the player's chunk (0, 0).
        level.getChunk(1, 0).setStartForStructure(village, new StructureStart(village, new ChunkPos(1, 0),
                List.of(new StructurePiece(new BoundingBox(16, 60, 0, 24, 70, 8)))));
        // Without the unit the key only says so on the action bar.
        TestGame.tick(player.server, 1);
        tap();
        // Without the unit the key must not open any screen.
        assertTrue(Minecraft.getInstance().screen == null);
        assertTrue(Minecraft.getInstance().render(0, 0).allText().contains("gui.mio_icif.tactical_map.need_unit"), "the action bar says so");
        ItemStack helmet = new ItemStack(mio_icif_items_armors.ARMOR_QUANTUM_HELMET.get());
        mio_icif_items_armors.ARMOR_QUANTUM_HELMET.get().setEnergy(helmet, 10_000);
        SuitModules.install(helmet, UnitRef.of(SuitModuleType.HOLOMAP), 1);
        PlayerActions.wear(player, helmet);
        // Clearing the static scan result makes sure the sites shown later come from a fresh
        // server scan.
        TacticalScan.LAST = null;
        // Sixty ticks leave time for the server to scan and send its result.
        TestGame.tick(player.server, 60);

        tap();
        assertTrue(Minecraft.getInstance().screen instanceof TacticalMapScreen, "the key opens the map");
        TestGame.tick(player.server, 1);
        String text = Minecraft.getInstance().render(0, 0).allText();
        assertTrue(text.contains("village_plains"), text);
        // The none key is the text the map shows for an empty list, so its absence confirms a site
        // was listed.
        assertFalse(text.contains("gui.mio_icif.tactical_map.none"), "the site list is not empty");
        assertTrue(RecipeLookup.available() && text.contains("gui.mio_icif.tactical_map.help.jei"), "JEI runs beside the mod: its lookup is offered");
        // Closing the screen and clearing the scan leave no state behind for the next test.
        Minecraft.getInstance().setScreen(null);
        TacticalScan.LAST = null;
    }

    @Test
    void theOreScannerListsEachOreAtItsOwnPosition() {
        ServerPlayer player = TestGame.join(TestGame.start(), "Miner");
        player.setPos(0.5, 64, 0.5);
        TestGame.place(player.server, new BlockPos(3, 60, 2), Blocks.IRON_ORE);
        TestGame.place(player.server, new BlockPos(-5, 58, -1), Blocks.IRON_ORE);
        ItemStack helmet = new ItemStack(mio_icif_items_armors.ARMOR_NANO_HELMET.get());
        mio_icif_items_armors.ARMOR_NANO_HELMET.get().setEnergy(helmet, 100_000);
        assertTrue(SuitModules.install(helmet, UnitRef.of(SuitModuleType.ORE_SCANNER), 1));
        PlayerActions.wear(player, helmet);
        // Twenty-one ticks let the scanner run and its hits reach the client.
        TestGame.tick(player.server, 21);
        Set<BlockPos> found = new HashSet<>();
        for (OreScanner.Hit hit : OreScanner.hits()) found.add(hit.pos());
        // Comparing sets checks that both ores appear and that no other position was reported.
        // Duplicate hits at one position would still pass.
        assertEquals(Set.of(new BlockPos(3, 60, 2), new BlockPos(-5, 58, -1)), found);
    }
}
