package com.beldaria.singularity_iteration;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/** Boots the mod through the stand-in host, as the start does, and starts a single-player server. */
public final class TestGame {
    private TestGame() {}

    public static MinecraftServer start(Path... dataPacks) {
        ModLoader.load(Dist.CLIENT);
        MinecraftServer server = new MinecraftServer(List.of(dataPacks));
        server.startServer();
        return server;
    }

    public static ServerPlayer join(MinecraftServer server, String name) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), name);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }
}
