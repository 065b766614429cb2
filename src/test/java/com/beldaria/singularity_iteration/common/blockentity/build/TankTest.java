/*
 * Checks the tank blocks through the block fluid capability. Every tier accepts exactly its
 * capacity from an oversized fill. A filled bronze tank drains, rejects a second fluid, and drops
 * itself when broken, keeping its fluid for the next placement. Positions are spaced out so the
 * tanks never share a block.
 */
package com.beldaria.singularity_iteration.common.blockentity.build;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.block.environment.fluid.mio_icif_fluids;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;

class TankTest {
    @Test
    void tanksFillAndDrainThroughTheFluidCapabilityUpToTheirCapacityAndKeepTheirFluidWhenBrokenAndPlacedAgain() {
        MinecraftServer server = TestGame.start();
        ServerPlayer player = TestGame.join(server, "Builder");
        ServerLevel level = server.overworld();
        // Map.of gives no fixed iteration order, so each tank gets its position from the loop
        // counter rather than its tier.
        Map<Block, Integer> tiers = Map.of(mio_icif_blocks.BRONZE_TANK.get(), 16_000, mio_icif_blocks.IRON_TANK.get(), 32_000,
                mio_icif_blocks.TITANIUM_TANK.get(), 64_000, mio_icif_blocks.ADVIRON_TANK.get(), 128_000,
                mio_icif_blocks.IRIDIUM_TANK.get(), 1_024_000);
        int x = 0;
        for (Map.Entry<Block, Integer> tier : tiers.entrySet()) {
            // The counter is incremented before use, so the first tank lands at x = 3 and the next
            // ones 3 apart.
            BlockPos pos = new BlockPos(x += 3, 64, 0);
            PlayerActions.place(player, pos, tier.getKey(), 0);
            IFluidHandler tank = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, Direction.UP);
            // Offering 2,000,000 mB, more than any tier holds, makes the returned amount equal to
            // the tank's capacity.
            assertEquals(tier.getValue(), tank.fill(new FluidStack(Fluids.WATER, 2_000_000), FluidAction.EXECUTE), tier.getKey().toString());
        }

        BlockPos pos = new BlockPos(0, 64, 4);
        PlayerActions.place(player, pos, mio_icif_blocks.BRONZE_TANK.get(), 0);
        // The capability is read from a different side here and again below, so the same tank is
        // reachable from more than one face.
        IFluidHandler tank = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, Direction.NORTH);
        assertEquals(16_000, tank.fill(new FluidStack(Fluids.WATER, 20_000), FluidAction.EXECUTE));
        assertEquals(0, tank.fill(new FluidStack(mio_icif_fluids.DIESELOIL.get(), 10), FluidAction.EXECUTE), "one fluid at a time");
        // 16,000 − 1,000 leaves 15,000 mB in the tank.
        assertEquals(1_000, tank.drain(1_000, FluidAction.EXECUTE).getAmount());
        // Draining with a stack of a fluid the tank does not hold takes nothing.
        assertEquals(0, tank.drain(new FluidStack(mio_icif_fluids.DIESELOIL.get(), 10), FluidAction.EXECUTE).getAmount());

        List<ItemStack> drops = PlayerActions.breakBlock(player, pos);
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).is(mio_icif_blocks.BRONZE_TANK_ITEM.get()), "a tank has no hull recipe: it drops itself");
        assertTrue(level.getBlockState(pos).isAir());
        BlockPos again = new BlockPos(0, 64, 8);
        // Placing the dropped stack itself, not a fresh item, is what carries the fluid over.
        PlayerActions.place(player, again, drops.get(0), 0);
        FluidStack kept = level.getCapability(Capabilities.FluidHandler.BLOCK, again, Direction.DOWN).getFluidInTank(0);
        assertTrue(kept.is(Fluids.WATER));
        // Matches the 15,000 mB left after the drain, so nothing was lost in the drop and
        // placement.
        assertEquals(15_000, kept.getAmount());
        server.stopServer();
    }
}
