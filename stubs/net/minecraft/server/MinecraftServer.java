// Stand-in for Minecraft's MinecraftServer: one overworld, the player list, data reload (tags, data maps, loot tables, recipes, mod listeners), the tick loop with NeoForge's events and its task queue, the tick rate and the PvP switch.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Thread serverThread = Thread.currentThread();
    private final List<Path> dataPacks;
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList();
    private List<PreparableReloadListener> reloadListeners = List.of();
    private ResourceManager resourceManager;
    private final net.minecraft.core.RegistryAccess registryAccess = net.minecraft.core.RegistryAccess.EMPTY;
    private net.minecraft.world.item.crafting.RecipeManager recipeManager = new net.minecraft.world.item.crafting.RecipeManager();
    private final java.util.Queue<Runnable> tasks = new java.util.ArrayDeque<>();
    private boolean runningTask;
    private int tickCount;
    private boolean running;

    /** A single-player server over the mod's own data and the given data-pack folders (each holding data/). */
    public MinecraftServer(List<Path> dataPacks) {
        this.dataPacks = List.copyOf(dataPacks);
    }

    public void startServer() {
        net.neoforged.neoforge.server.ServerLifecycleHooks.handleServerAboutToStart(this);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        reloadResources();
        running = true;
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /**
     * Reads the packs (the classpath's data/ first, then the data packs): the item, block and fluid tags, then a
     * new recipe manager's recipes, then every reload listener the mod adds.
     */
    public void reloadResources() {
        AddReloadListenerEvent event = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent(registryAccess));
        reloadListeners = event.getListeners();
        List<Path> roots = new ArrayList<>();
        try {
            for (URL url : Collections.list(MinecraftServer.class.getClassLoader().getResources("data"))) {
                if ("file".equals(url.getProtocol())) roots.add(Path.of(url.toURI()).getParent());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        roots.addAll(dataPacks);
        resourceManager = new MultiPackResourceManager(roots);
        // Only these four registries get tags here; Minecraft loads tags for every registry.
        net.minecraft.tags.TagLoader.loadAndBind(resourceManager, net.minecraft.core.registries.BuiltInRegistries.ITEM, "tags/item");
        net.minecraft.tags.TagLoader.loadAndBind(resourceManager, net.minecraft.core.registries.BuiltInRegistries.BLOCK, "tags/block");
        net.minecraft.tags.TagLoader.loadAndBind(resourceManager, net.minecraft.core.registries.BuiltInRegistries.FLUID, "tags/fluid");
        net.minecraft.tags.TagLoader.loadAndBind(resourceManager, net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE, "tags/entity_type");
        net.neoforged.neoforge.registries.datamaps.DataMapType.loadAll(resourceManager);
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.registries.datamaps.DataMapsUpdatedEvent());
        reloadableRegistries = new ReloadableServerRegistries.Holder(resourceManager);
        recipeManager = new net.minecraft.world.item.crafting.RecipeManager();
        recipeManager.reload(resourceManager);
        for (PreparableReloadListener listener : reloadListeners) listener.reload(resourceManager);
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.TagsUpdatedEvent());
    }

    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(overworld));
        overworld.tick();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(overworld));
        for (ServerPlayer player : playerList.getPlayers()) player.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        runAllTasks();
    }

    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : playerList.getPlayers()) playerList.remove(player);
        running = false;
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        net.neoforged.neoforge.server.ServerLifecycleHooks.handleServerStopped(this);
    }

    /** Queues work for the server thread, run after the current tick. */
    public void tell(Runnable task) { tasks.add(task); }

    /** On the server thread outside a task the work runs at once; otherwise it is queued. */
    public void execute(Runnable task) {
        if (isSameThread() && !runningTask) task.run();
        else tell(task);
    }

    private void runAllTasks() {
        runningTask = true;
        try {
            for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        } finally {
            runningTask = false;
        }
    }

    public net.minecraft.core.RegistryAccess registryAccess() { return registryAccess; }

    private ReloadableServerRegistries.Holder reloadableRegistries;

    public ReloadableServerRegistries.Holder reloadableRegistries() { return reloadableRegistries; }
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() { return recipeManager; }

    public ServerLevel getLevel(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension) {
        // Only the overworld exists here; Minecraft also has the nether and the end.
        return overworld.dimension().equals(dimension) ? overworld : null;
    }

    public boolean isRunning() { return running; }
    /** The spawn-protection radius a dedicated server's server.properties sets; 0 (none) on a single-player server. */
    public int spawnProtectionRadius;

    /** Within the radius of the world spawn (0, 0) in the overworld, for a player without operator rights. */
    public boolean isUnderSpawnProtection(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player) {
        if (spawnProtectionRadius <= 0 || level != overworld || player.hasPermissions(2)) return false;
        // Measured from (0, 0), unlike Minecraft, which measures from the level's spawn position.
        return Math.max(Math.abs(pos.getX()), Math.abs(pos.getZ())) <= spawnProtectionRadius;
    }
    public int getTickCount() { return tickCount; }
    public boolean isSameThread() { return Thread.currentThread() == serverThread; }
    public ServerLevel overworld() { return overworld; }
    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }
    public PlayerList getPlayerList() { return playerList; }
    public int getPlayerCount() { return playerList.getPlayers().size(); }
    /** The stand-in runs one single-player game, with PvP on as a new world's server.properties has it. */
    public boolean isSingleplayer() { return true; }
    public boolean isPvpAllowed() { return true; }
    private final ServerTickRateManager tickRateManager = new ServerTickRateManager();
    public ServerTickRateManager tickRateManager() { return tickRateManager; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public List<PreparableReloadListener> getReloadListeners() { return reloadListeners; }
}
