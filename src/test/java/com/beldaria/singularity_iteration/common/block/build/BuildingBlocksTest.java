/*
 * Checks that each of seven building blocks places from its item and uses the held item up. It
 * also checks that the rubber sign's wood type is named mio_icif:rubber and is among the
 * registered wood types.
 */
package com.beldaria.singularity_iteration.common.block.build;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.WoodType;

class BuildingBlocksTest {
    @Test
    void theBuildingBlocksPlaceFromTheirItemsAndTheRubberSignIsOfTheRegisteredRubberWood() {
        MinecraftServer server = TestGame.start();
        ServerPlayer player = TestGame.join(server, "Builder");
        List<Block> blocks = List.of(mio_icif_blocks.BRONZE_BLOCK.get(), mio_icif_blocks.ALLOY_GLASS.get(),
                mio_icif_blocks.IRRADIANT_GLASS_PANE.get(), mio_icif_blocks.RUBBER_SIGN.get(), mio_icif_blocks.RUBBER_TRAPDOOR.get(),
                mio_icif_blocks.MACHINE_HULL_BASIC.get(), mio_icif_blocks.MACHINE_HULL_ADVANCED.get());
        for (int i = 0; i < blocks.size(); i++) {
            // The blocks are placed two apart along x, so none is placed against another.
            BlockPos pos = new BlockPos(i * 2, 64, 0);
            PlayerActions.place(player, pos, blocks.get(i), 0);
            assertTrue(server.overworld().getBlockState(pos).is(blocks.get(i)), blocks.get(i).toString());
            // The selected stack is empty once the item used for placing has been consumed.
            assertTrue(player.getInventory().getSelected().isEmpty(), "the item was used up");
        }
        // The sign block's type() gives the WoodType it was built with.
        WoodType rubber = mio_icif_blocks.RUBBER_SIGN.get().type();
        assertEquals("mio_icif:rubber", rubber.name());
        // The check uses ==, so it needs the very instance that was registered, not an equal one.
        assertTrue(WoodType.values().anyMatch(t -> t == rubber), "registered with the wood types");
        server.stopServer();
    }
}
