/*
 * Tests the resonance field unit on worn nano leggings. Each test writes a small datapack into a
 * temporary folder and starts a server with it. The player wears charged leggings carrying the
 * unit and walks over a stone floor by small steps, one tick per step. The first test checks which
 * blocks near the player are broken, where their drops go, and the EU spent. The second checks
 * that standing still, sneaking, a cancelled break event or too little charge leaves a block in
 * place.
 */
package com.beldaria.singularity_iteration.common.suit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

class ResonanceFieldTest {
    @TempDir
    Path pack;

    /**
     * Each call starts its own server with the pack, so the second wearer in a test gets a fresh
     * world.
     */
    private ServerPlayer wearer(long eu) throws IOException {
        Path loot = pack.resolve("data/minecraft/loot_table/blocks");
        Files.createDirectories(loot);
        // Stone is made to drop cobblestone, so the cobblestone count in the inventory equals the
        // number of stones broken.
        Files.writeString(loot.resolve("stone.json"),
                "{\"pools\": [{\"rolls\": 1, \"entries\": [{\"type\": \"minecraft:item\", \"name\": \"minecraft:cobblestone\"}]}]}");
        Path tags = pack.resolve("data/mio_icif/tags/block");
        Files.createDirectories(tags);
        // Puts ice in the resonance_immune block tag.
        Files.writeString(tags.resolve("resonance_immune.json"), "{\"values\": [\"minecraft:ice\"]}");
        MinecraftServer server = TestGame.start(pack);
        ServerPlayer player = TestGame.join(server, "Walker");
        ItemStack legs = new ItemStack(mio_icif_items_armors.ARMOR_NANO_LEGGINGS.get());
        mio_icif_items_armors.ARMOR_NANO_LEGGINGS.get().setEnergy(legs, eu);
        assertTrue(SuitModules.install(legs, UnitRef.of(SuitModuleType.RESONANCE_FIELD), 1));
        PlayerActions.wear(player, legs);
        // A 7×7 stone floor at y = 63 spans x and z from -3 to 3 under the player.
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) set(player, new BlockPos(x, 63, z), Blocks.STONE);
        player.setPos(0.5, 64, 0.5);
        return player;
    }

    private static void set(ServerPlayer player, BlockPos pos, Block block) {
        player.serverLevel().setBlock(pos, block.defaultBlockState(), 3);
    }

    /**
     * Each tick moves the player 0.05 east. Five ticks take x from 0.5 to 0.75, still inside block
     * column 0.
     */
    private static void walk(ServerPlayer player, int ticks) {
        for (int i = 0; i < ticks; i++) {
            player.setPos(player.getX() + 0.05, player.getY(), player.getZ());
            TestGame.tick(player.server, 1);
        }
    }

    private static long eu(ServerPlayer player) {
        return SuitModules.energy(player.getItemBySlot(EquipmentSlot.LEGS));
    }

    @Test
    void aWalkingWearerBreaksTheBlocksAroundIntoItsInventoryForEuAndSparesImmuneOnesAndInventories() throws IOException {
        ServerPlayer player = wearer(10_000);
        ServerLevel level = player.serverLevel();
        set(player, new BlockPos(1, 64, 0), Blocks.STONE);
        set(player, new BlockPos(0, 65, 1), Blocks.STONE);
        set(player, new BlockPos(-1, 64, 0), Blocks.STONE);
        set(player, new BlockPos(0, 64, -1), Blocks.ICE);
        set(player, new BlockPos(0, 64, 1), Blocks.BARREL);

        walk(player, 5);
        assertTrue(level.getBlockState(new BlockPos(1, 64, 0)).isAir());
        assertTrue(level.getBlockState(new BlockPos(0, 65, 1)).isAir());
        assertTrue(level.getBlockState(new BlockPos(-1, 64, 0)).isAir());
        assertSame(Blocks.ICE, level.getBlockState(new BlockPos(0, 64, -1)).getBlock(), "tagged immune");
        assertSame(Blocks.BARREL, level.getBlockState(new BlockPos(0, 64, 1)).getBlock(), "an inventory is never eaten");
        assertSame(Blocks.STONE, level.getBlockState(new BlockPos(0, 63, 0)).getBlock(), "the floor below the feet stays");
        // Three stones were broken, so three cobblestone ended up in the inventory.
        assertEquals(3, player.getInventory().items.stream().filter(s -> s.is(Items.COBBLESTONE)).mapToInt(ItemStack::getCount).sum());
        // 3 stones at 60 + 1.5 x 40 EU, and the unit's drain of 8 EU a tick
        assertEquals(10_000 - 3 * 120 - 5 * SuitModuleType.RESONANCE_FIELD.drainPerTick(), eu(player));
    }

    @Test
    void standingSneakingProtectionAndAnEmptyChargeStopTheField() throws IOException {
        ServerPlayer player = wearer(10_000);
        ServerLevel level = player.serverLevel();
        BlockPos stone = new BlockPos(1, 64, 0);
        set(player, stone, Blocks.STONE);
        // The server ticks while the player's position stays the same.
        TestGame.tick(player.server, 5);
        assertSame(Blocks.STONE, level.getBlockState(stone).getBlock(), "standing still");
        player.setShiftKeyDown(true);
        walk(player, 3);
        assertSame(Blocks.STONE, level.getBlockState(stone).getBlock(), "sneaking");
        player.setShiftKeyDown(false);
        // a protection mod guarding the block in this world
        NeoForge.EVENT_BUS.addListener(BlockEvent.BreakEvent.class, e -> {
            if (e.getLevel() == level && e.getPos().equals(stone)) e.setCanceled(true);
        });
        walk(player, 3);
        assertSame(Blocks.STONE, level.getBlockState(stone).getBlock(), "a protection mod refused the break");

        // 100 EU is less than the 120 EU one stone costs.
        ServerPlayer poor = wearer(100);
        set(poor, stone, Blocks.STONE);
        walk(poor, 3);
        assertSame(Blocks.STONE, poor.serverLevel().getBlockState(stone).getBlock(), "120 EU not there");
    }
}
