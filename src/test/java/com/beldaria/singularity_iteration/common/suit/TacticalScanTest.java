/*
 * Checks the holomap scan request from start to finish. Before the player joins, a loot table is
 * written into a temporary data pack. Structure starts and references are set by hand on chunks,
 * and a barrel carrying an unrolled loot table is placed inside the village. A scan request
 * without a holomap unit must leave TacticalScan.LAST null. With a charged quantum helmet carrying
 * the unit, one result must reach CLIENT_HOOK. That result lists the nearby sites with their
 * merged bounding boxes, pieces and containers, plus each loot table's item odds as whole
 * percentages.
 */
package com.beldaria.singularity_iteration.common.suit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.neoforge.network.PacketDistributor;

class TacticalScanTest {
    @TempDir
    Path pack;

    /**
     * Registers an empty structure under a vanilla id only when that id is absent, so repeated
     * calls return the same registry entry.
     */
    private static Structure structure(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        if (!BuiltInRegistries.STRUCTURE.containsKey(id)) Registry.register(BuiltInRegistries.STRUCTURE, id, new Structure());
        return BuiltInRegistries.STRUCTURE.get(id);
    }

    @Test
    void theHolomapScanAnswersWithTheStructuresNearThePlayerTheirChestsAndTheirLootOdds() throws IOException {
        Path loot = pack.resolve("data/minecraft/loot_table/chests");
        Files.createDirectories(loot);
        // One pool with 3 rolls: an apple entry of weight 3, and an alternatives group that holds
        // a diamond and has no weight of its own.
        Files.writeString(loot.resolve("house.json"), """
                {"pools": [{"rolls": 3, "entries": [{"type": "minecraft:item", "name": "minecraft:apple", "weight": 3},
                  {"type": "minecraft:alternatives", "children": [{"type": "minecraft:item", "name": "minecraft:diamond"}]}]}]}""");
        ServerPlayer player = TestGame.join(TestGame.start(pack), "Scout");
        ServerLevel level = player.serverLevel();
        player.setPos(8, 64, 8);

        // a village house in chunk (1, 0) with a barrel still to be rolled; a pyramid starting in loaded chunk
        // (-10, 0), past the scan radius, that chunk (-2, 0) refers to; a tower referred to in an unloaded chunk
        Structure village = structure("village_plains"), pyramid = structure("desert_pyramid"), tower = structure("pillager_outpost");
        BoundingBox house = new BoundingBox(16, 60, 0, 24, 70, 8);
        // The village start has two pieces; the first is the house box that holds the barrel.
        level.getChunk(1, 0).setStartForStructure(village, new StructureStart(village, new ChunkPos(1, 0), List.of(
                new StructurePiece(house), new StructurePiece(new BoundingBox(25, 60, 0, 30, 66, 6)))));
        level.getChunk(-10, 0).setStartForStructure(pyramid, new StructureStart(pyramid, new ChunkPos(-10, 0), List.of(
                new StructurePiece(new BoundingBox(-160, 60, 0, -140, 80, 20)))));
        // The reference in chunk -2 points back to the pyramid's start in chunk -10, so the scan
        // finds the pyramid through that nearby chunk.
        level.getChunk(-2, 0).addReferenceForStructure(pyramid, ChunkPos.asLong(-10, 0));
        level.getChunk(30, 0).setStartForStructure(tower, new StructureStart(tower, new ChunkPos(30, 0), List.of(
                new StructurePiece(new BoundingBox(480, 60, 0, 490, 90, 10)))));
        // The tower is reached only through the reference in chunk 3; the assert below expects it
        // left out.
        level.getChunk(3, 0).addReferenceForStructure(tower, ChunkPos.asLong(30, 0));
        BlockPos barrel = new BlockPos(18, 61, 2);
        // Flag 3 both notifies neighbours and sends the change to clients, so the barrel's block
        // entity exists at once for the cast below.
        level.setBlock(barrel, Blocks.BARREL.defaultBlockState(), 3);
        ((BarrelBlockEntity) level.getBlockEntity(barrel)).setLootTable(
                ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.withDefaultNamespace("chests/house")));

        PacketDistributor.sendToServer(new TacticalScan.Request());
        // The player wears no holomap unit yet, so the request gets no answer and LAST stays null.
        assertNull(TacticalScan.LAST, "no holomap unit worn, no answer");

        ItemStack helmet = new ItemStack(mio_icif_items_armors.ARMOR_QUANTUM_HELMET.get());
        mio_icif_items_armors.ARMOR_QUANTUM_HELMET.get().setEnergy(helmet, 10_000);
        SuitModules.install(helmet, UnitRef.of(SuitModuleType.HOLOMAP), 1);
        PlayerActions.wear(player, helmet);
        int[] hooked = {0};
        // The hook counts deliveries of the result; the assert expects exactly one.
        TacticalScan.CLIENT_HOOK = () -> hooked[0]++;
        // Forty ticks pass between fitting the helmet and sending the request.
        TestGame.tick(player.server, 40);
        PacketDistributor.sendToServer(new TacticalScan.Request());

        TacticalScan.Result result = TacticalScan.LAST;
        assertEquals(1, hooked[0]);
        assertEquals(java.util.Set.of("minecraft:village_plains", "minecraft:desert_pyramid"),
                result.sites().stream().map(TacticalScan.Site::id).collect(java.util.stream.Collectors.toSet()), "not the unloaded tower");
        TacticalScan.Site site = result.sites().stream().filter(s -> s.id().contains("village")).findFirst().orElseThrow();
        // The site box is the union of both pieces: (16,60,0)-(24,70,8) and (25,60,0)-(30,66,6)
        // merge to (16,60,0)-(30,70,8).
        assertEquals(new TacticalScan.Box(16, 60, 0, 30, 70, 8), site.box());
        assertEquals(2, site.pieces().size());
        // The barrel is listed under its table id while its loot is still unrolled.
        assertEquals(List.of(new TacticalScan.Chest(barrel, "minecraft:chests/house")), site.chests());
        // Odds are each entry's weight over the pool total: the apple's 3 and the diamond's
        // default 1 give 3/4 = 75 and 1/4 = 25; the roll count does not change the shares.
        assertEquals(List.of(new TacticalScan.LootItem("minecraft:apple", 75), new TacticalScan.LootItem("minecraft:diamond", 25)),
                result.tables().get("minecraft:chests/house"));
        // Both statics are shared, so they are reset here to keep later tests from seeing this
        // result or hook.
        TacticalScan.CLIENT_HOOK = null;
        TacticalScan.LAST = null;
    }
}
