// Stand-in for Minecraft's client Main: the start. Loads the mod, runs a single-player game for --ticks N (default 100), reports (recipes, JEI pages, Ponder scenes, guides) and stops.
package net.minecraft.client.main;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;

/**
 * Unlike Minecraft's client Main, options are read as name-value pairs and an unknown name throws
 * instead of being ignored.
 */
public final class Main {
    private Main() {}

    public static void main(String[] args) {
        int ticks = 100;
        List<Path> dataPacks = new ArrayList<>();
        for (int i = 0; i < args.length - 1; i += 2) {
            switch (args[i]) {
                case "--ticks" -> ticks = Integer.parseInt(args[i + 1]);
                case "--datapack" -> dataPacks.add(Path.of(args[i + 1]));
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        ModLoader.LoadedMod mod = ModLoader.load(Dist.CLIENT);
        System.out.println("Loaded mod " + mod.container().getModId() + " through " + mod.instance().getClass().getName());
        mod.gameSubscribers().forEach(c -> System.out.println("  game-bus subscriber " + c.getName()));
        mod.modSubscribers().forEach(c -> System.out.println("  mod-bus subscriber " + c.getName()));
        for (ModConfig config : mod.container().getConfigs()) {
            System.out.println("  config " + config.getType() + ": " + config.getSpec().getValues().size() + " values");
        }

        for (var registry : net.minecraft.core.registries.BuiltInRegistries.ORDER) {
            long n = registry.keySet().stream().filter(id -> id.getNamespace().equals(mod.container().getModId())).count();
            if (n > 0) System.out.println("  registered " + n + " " + registry.key().location().getPath() + " entries");
        }

        MinecraftServer server = new MinecraftServer(dataPacks);
        server.startServer();
        server.getReloadListeners().forEach(l -> System.out.println("  reload listener " + l.getName()));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), "Player");
        server.getPlayerList().placeNewPlayer(player);
        System.out.println("Server started; " + player.getScoreboardName() + " joined the overworld");
        System.out.println("  " + server.getRecipeManager().getRecipes().size() + " recipes loaded");
        var jei = mezz.jei.library.runtime.JeiRuntime.get();
        if (jei != null) {
            jei.getCategories().forEach(c -> System.out.println("  JEI category " + c.getRecipeType().getUid()
                    + ": " + jei.getRecipes(c.getRecipeType()).size() + " recipes"));
        }
        net.createmod.ponder.foundation.PonderIndex.components().forEach(c -> System.out.println("  Ponder " + c + ": "
                + net.createmod.ponder.foundation.PonderIndex.compile(c).size() + " scenes"));
        guideme.internal.GuideRegistry.getAll().forEach(g -> System.out.println("  guide " + g.getId() + ": " + g.getPageIds().size() + " pages"));
        // Server and client tick in turn on this one thread, unlike Minecraft, where the
        // integrated server ticks on its own thread.
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            net.minecraft.client.Minecraft.getInstance().tick();
        }
        System.out.println("Ran " + server.getTickCount() + " ticks (game time " + server.overworld().getGameTime() + ")");
        server.stopServer();
        System.out.println("Server stopped");
    }
}
