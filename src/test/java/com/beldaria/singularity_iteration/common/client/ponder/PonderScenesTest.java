/*
 * Checks the mod's ponder scenes on one server, started before all tests and stopped after them.
 * Six items are mapped to the scene id each must compile to. The index's component list must match
 * those items in order, and each item must compile to exactly one scene whose id and schematic
 * agree. Each scene's texts, key frames and idle time must also line up. Spot checks then fix
 * details of the armory, reactor, builder and ejector scenes.
 */
package com.beldaria.singularity_iteration.common.client.ponder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.armory.ArmoryRegistry;
import com.beldaria.singularity_iteration.common.builder.BuilderRegistry;
import com.beldaria.singularity_iteration.common.logistics.LogisticsRegistry;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;

class PonderScenesTest {
    private static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestGame.start();
    }

    @AfterAll
    static void stop() {
        server.stopServer();
    }

    /**
     * Compiles the scenes for the item's registry key and fails, naming the item, unless exactly
     * one comes back.
     */
    private static PonderScene only(Item item) {
        List<PonderScene> scenes = PonderIndex.compile(BuiltInRegistries.ITEM.getKey(item));
        assertEquals(1, scenes.size(), item.toString());
        return scenes.get(0);
    }

    @Test
    void ponderListsTheSixScenesForTheirItemsEachWithItsSteps() {
        // A LinkedHashMap keeps insertion order for the comparison below; two items share
        // nuclear_reactor and two share blueprint_builder, so six items cover four scene ids.
        Map<Item, String> bound = new LinkedHashMap<>();
        bound.put(ArmoryRegistry.ARMORY_ITEM.get(), "armory");
        bound.put(mio_icif_blocks.NUCLEAR_REACTOR_GENERATOR_ITEM.get(), "nuclear_reactor");
        bound.put(mio_icif_blocks.REACTOR_CHAMBER_ITEM.get(), "nuclear_reactor");
        bound.put(BuilderRegistry.BUILDER_ITEM.get(), "blueprint_builder");
        bound.put(BuilderRegistry.MATERIAL_INTERFACE_ITEM.get(), "blueprint_builder");
        bound.put(LogisticsRegistry.EJECTOR_ITEM.get(), "ejector_pipe");
        // List.copyOf keeps the index's iteration order, so a reordered registration fails just as
        // a missing or extra item does.
        assertEquals(bound.keySet().stream().map(BuiltInRegistries.ITEM::getKey).toList(), List.copyOf(PonderIndex.components()));

        for (Map.Entry<Item, String> e : bound.entrySet()) {
            PonderScene scene = only(e.getKey());
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("mio_icif", e.getValue());
            assertEquals(id, scene.id());
            assertEquals(id, scene.schematic());
            // The message calls a null size a blank schematic read.
            assertNotNull(scene.schematicSize(), "blank schematic read");
            assertTrue(scene.finished());
            // Every text box is a key frame and is gone before the next one shows.
            List<PonderScene.Step> texts = scene.steps("text");
            assertEquals(texts.stream().map(PonderScene.Step::at).toList(), scene.keyFrames());
            for (int i = 1; i < texts.size(); i++) {
                // Example: a text at tick 20 lasting 60 ticks ends at 80, so the next may start at
                // 80 but not at 79.
                assertTrue(texts.get(i - 1).at() + texts.get(i - 1).ticks() <= texts.get(i).at(), id + " text " + i);
            }
            // The scene's length is checked against the summed ticks of its idle steps alone.
            assertEquals(scene.length(), scene.steps("idle").stream().mapToInt(PonderScene.Step::ticks).sum());
            assertTrue(texts.stream().allMatch(t -> !t.detail().isEmpty()));
        }

        PonderScene armory = only(ArmoryRegistry.ARMORY_ITEM.get());
        assertEquals("Store and summon suits with the Armory", armory.title());
        // The armory has four texts and three sections; index 3 is its last text.
        assertEquals(4, armory.steps("text").size());
        assertEquals(List.of(), armory.steps("text").get(3).points()); // the remote's text points at nothing
        assertEquals(3, armory.steps("section").size());

        PonderScene reactor = only(mio_icif_blocks.REACTOR_CHAMBER_ITEM.get());
        assertEquals(6, reactor.steps("section").size()); // the core, then five chambers one by one
        // The reactor's first outline is red and spans from (1,1,1) to (3,2,3), and its fourth
        // text is red too.
        PonderScene.Step heat = reactor.steps("outline").get(0);
        assertEquals(PonderPalette.RED, heat.palette());
        assertEquals(new BlockPos(1, 1, 1), heat.selection().min());
        assertEquals(new BlockPos(3, 2, 3), heat.selection().max());
        assertEquals(PonderPalette.RED, reactor.steps("text").get(3).palette());

        PonderScene builder = only(BuilderRegistry.MATERIAL_INTERFACE_ITEM.get());
        List<PonderScene.Step> sections = builder.steps("section");
        assertEquals(2 + 26, sections.size()); // the builder, the interface with its storage, the build bottom layer first
        assertEquals(new BlockPos(5, 1, 2), sections.get(1).selection().max());
        // The first build section starts at y 1 and the last, index 27, at y 3, so the layers go
        // upward.
        assertEquals(1, sections.get(2).selection().min().getY());
        assertEquals(3, sections.get(27).selection().min().getY());

        PonderScene ejector = only(LogisticsRegistry.EJECTOR_ITEM.get());
        // The ejector's second section carries the facing WEST as its detail, and its second text
        // must quote 16 items every 8 ticks.
        assertEquals("WEST", ejector.steps("section").get(1).detail());
        assertEquals(PonderPalette.OUTPUT, ejector.steps("line").get(0).palette());
        assertTrue(ejector.steps("text").get(1).detail().contains("16 items"));
        assertTrue(ejector.steps("text").get(1).detail().contains("every 8 ticks"));
    }
}
