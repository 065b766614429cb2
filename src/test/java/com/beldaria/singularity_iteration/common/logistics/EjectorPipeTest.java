/*
 * Drives an ejector pipe through a whole life on one test server. The pipe is placed facing east
 * against a barrel and later a tank, so the container sits behind it. It takes items through its
 * sides but not its front, and fires 16 items forward every 8 ticks. A redstone block stops it, a
 * full block in front keeps the shot inside the pipe until the pipe is broken, and a pipe behind
 * which a tank sits turns 1000 mB into a source block in front.
 */
package com.beldaria.singularity_iteration.common.logistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;

class EjectorPipeTest {
    /**
     * Yaw handed to the placement call; the test asserts that it makes the pipe face east.
     */
    private static final float EAST = -90F;

    private static List<ItemEntity> shots(ServerLevel level) {
        // Only live item entities count as shots, so discarded ones drop out of later counts.
        return level.getEntities().stream().filter(e -> e instanceof ItemEntity && !e.isRemoved()).map(ItemEntity.class::cast).toList();
    }

    @Test
    void firesTheItemsBehindItForwardEveryEightTicksPausesOnRedstoneAndTakesNothingThroughItsFront() {
        MinecraftServer server = TestGame.start();
        ServerPlayer player = TestGame.join(server, "Builder");
        ServerLevel level = server.overworld();
        // The pipe sits east of the barrel, so with the pipe facing east the barrel is behind it.
        BlockPos barrelPos = new BlockPos(0, 64, 0), pipe = barrelPos.relative(Direction.EAST);
        level.setBlock(barrelPos, Blocks.BARREL.defaultBlockState(), 3);
        var barrel = (BarrelBlockEntity) level.getBlockEntity(barrelPos);
        barrel.setItem(0, new ItemStack(Blocks.STONE, 40));
        PlayerActions.place(player, pipe, LogisticsRegistry.EJECTOR_ITEM.get(), EAST);
        assertEquals(Direction.EAST, level.getBlockState(pipe).getValue(EjectorPipeBlock.FACING), "it faces where the player looks");
        // A null capability on the east face is how the test sees that the front accepts nothing.
        assertNull(level.getCapability(Capabilities.ItemHandler.BLOCK, pipe, Direction.EAST), "the front takes nothing");
        var side = level.getCapability(Capabilities.ItemHandler.BLOCK, pipe, Direction.UP);
        // Extracting from the side face must give an empty stack: the side only takes items in.
        assertTrue(side.extractItem(0, 1, false).isEmpty(), "insert only");

        TestGame.tick(server, 8);
        assertEquals(1, shots(level).size(), "one shot in 8 ticks");
        ItemEntity shot = shots(level).get(0);
        // The 40 stone go out in shots of 16.
        assertEquals(16, shot.getItem().getCount());
        assertTrue(shot.getDeltaMovement().x > 0.5 && shot.getX() > pipe.getX() + 1, "fired forward");
        TestGame.tick(server, 16);
        // After 24 ticks in total three shots have gone, 16, 16 and then the 8 left of the 40,
        // which empties the barrel.
        assertEquals(List.of(16, 16, 8), shots(level).stream().map(e -> e.getItem().getCount()).toList());
        assertTrue(barrel.getItem(0).isEmpty());

        barrel.setItem(0, new ItemStack(Blocks.STONE, 40));
        // A redstone block on top of the pipe powers it.
        level.setBlock(pipe.above(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        TestGame.tick(server, 16);
        assertEquals(3, shots(level).size(), "redstone pauses it");
        // The barrel was refilled to 40 and still holds 40 after 16 powered ticks, so nothing was
        // pulled.
        assertEquals(40, barrel.getItem(0).getCount());

        // A full block in front holds the shot; the held items drop when the pipe is broken.
        level.removeBlock(pipe.above(), false);
        // A stone block now fills the space in front of the pipe.
        level.setBlock(pipe.relative(Direction.EAST), Blocks.STONE.defaultBlockState(), 3);
        TestGame.tick(server, 8);
        // One shot of 16 leaves the barrel, 40 to 24, and stays inside the pipe because the front
        // is blocked.
        assertEquals(24, barrel.getItem(0).getCount());
        // Earlier shots are cleared so that only what the break yields is inspected.
        shots(level).forEach(ItemEntity::discard);
        // Of the stone in the break's drops there must be one stack of 16, the held shot.
        assertEquals(List.of(16), PlayerActions.breakBlock(player, pipe).stream().filter(s -> s.is(Blocks.STONE.asItem()))
                .map(ItemStack::getCount).toList());

        // 1000 mB from the tank behind become a source block in front.
        BlockPos tankPos = new BlockPos(0, 64, 6), fluidPipe = tankPos.relative(Direction.EAST);
        // The tank stands six blocks south of the barrel, clear of the first setup.
        PlayerActions.place(player, tankPos, mio_icif_blocks.BRONZE_TANK.get(), 0);
        var tank = level.getCapability(Capabilities.FluidHandler.BLOCK, tankPos, Direction.EAST);
        // 1500 mB goes in, more than the 1000 mB one source block needs.
        tank.fill(new FluidStack(Fluids.WATER, 1500), FluidAction.EXECUTE);
        PlayerActions.place(player, fluidPipe, LogisticsRegistry.EJECTOR_ITEM.get(), EAST);
        TestGame.tick(server, 20);
        assertTrue(level.getBlockState(fluidPipe.relative(Direction.EAST)).is(Blocks.WATER));
        assertTrue(level.getFluidState(fluidPipe.relative(Direction.EAST)).isSource());
        // 1500 minus the 1000 mB spent on the source block leaves 500.
        assertEquals(500, tank.getFluidInTank(0).getAmount());
        server.stopServer();
    }
}
