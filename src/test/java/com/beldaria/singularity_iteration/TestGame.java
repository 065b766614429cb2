package com.beldaria.singularity_iteration;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

/** Boots the mod through the stand-in host, as the start does, and starts a single-player server. */
public final class TestGame {
    private TestGame() {}

    /**
     * Order matters: the mod loads first, then any server left running by an earlier test is
     * dropped, and only then is a fresh one started.
     */
    public static MinecraftServer start(Path... dataPacks) {
        ModLoader.load(Dist.CLIENT);
        Minecraft.getInstance().disconnect(); // a server an earlier test left running
        MinecraftServer server = new MinecraftServer(List.of(dataPacks));
        server.startServer();
        return server;
    }

    public static ServerPlayer join(MinecraftServer server, String name) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), name);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** Runs server ticks, each followed by a client tick. */
    public static void tick(MinecraftServer server, int ticks) {
        // Each server tick is followed by one client tick, so client-side handling keeps pace with
        // the server one tick at a time.
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            Minecraft.getInstance().tick();
        }
    }

    public static void place(MinecraftServer server, BlockPos pos, Block block) {
        // Flag 3 both updates neighbours and sends the change to clients.
        server.overworld().setBlock(pos, block.defaultBlockState(), 3);
    }

    /** The player right-clicks the block with an empty main hand. */
    public static void use(ServerPlayer player, BlockPos pos) {
        // The hit location stays at the origin; the block is named by pos and clicked on its top
        // face.
        player.gameMode.useItemOn(player, player.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.ZERO, Direction.UP, pos, false));
    }
}
