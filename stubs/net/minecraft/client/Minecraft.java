// Stand-in for Minecraft's client: the local player, its level view and what it aims at, its HUD, the open screen, the options, the window, the sound manager, the client tick (with the local player's tick events), the level's drawing stages, and the host's link to the integrated server.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    /** What the local player aims at; the host (or a test) sets it where the player looks. */
    public net.minecraft.world.phys.HitResult hitResult;
    public final Options options = new Options();
    public final net.minecraft.client.particle.ParticleEngine particleEngine = new net.minecraft.client.particle.ParticleEngine();
    public final net.minecraft.client.renderer.GameRenderer gameRenderer = new net.minecraft.client.renderer.GameRenderer(this);
    private final net.minecraft.client.renderer.texture.TextureManager textureManager = new net.minecraft.client.renderer.texture.TextureManager();
    public net.minecraft.client.renderer.texture.TextureManager getTextureManager() { return textureManager; }
    private final com.mojang.blaze3d.platform.Window window = new com.mojang.blaze3d.platform.Window();
    public final Font font = new Font();
    private final net.minecraft.client.sounds.SoundManager soundManager = new net.minecraft.client.sounds.SoundManager();
    private final net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher blockEntityRenderDispatcher =
            new net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher();
    private final net.minecraft.client.model.geom.EntityModelSet entityModels = new net.minecraft.client.model.geom.EntityModelSet();
    public final net.minecraft.client.gui.Gui gui = new net.minecraft.client.gui.Gui(this);
    private ServerPlayer serverPlayer;

    public static Minecraft getInstance() { return INSTANCE; }

    public com.mojang.blaze3d.platform.Window getWindow() { return window; }

    public net.minecraft.client.sounds.SoundManager getSoundManager() { return soundManager; }
    private final net.minecraft.client.renderer.entity.ItemRenderer itemRenderer = new net.minecraft.client.renderer.entity.ItemRenderer();
    public net.minecraft.client.renderer.entity.ItemRenderer getItemRenderer() { return itemRenderer; }
    public net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }
    private final net.minecraft.client.renderer.entity.EntityRenderDispatcher entityRenderDispatcher = new net.minecraft.client.renderer.entity.EntityRenderDispatcher();
    public net.minecraft.client.renderer.entity.EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public net.minecraft.client.model.geom.EntityModelSet getEntityModels() { return entityModels; }
    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT).contains("mac");
    private final com.mojang.blaze3d.pipeline.RenderTarget mainRenderTarget = new com.mojang.blaze3d.pipeline.TextureTarget(854, 480, true, ON_OSX);
    public com.mojang.blaze3d.pipeline.RenderTarget getMainRenderTarget() { return mainRenderTarget; }

    private ResourceManager clientResources;
    private final java.util.List<net.minecraft.server.packs.resources.PreparableReloadListener> reloadListeners = new java.util.ArrayList<>();

    public void addReloadListener(net.minecraft.server.packs.resources.PreparableReloadListener listener) { reloadListeners.add(listener); }

    /** F3+T: the client reads its resources anew and runs its reload listeners over them. */
    public void reloadResourcePacks() {
        clientResources = null;
        getResourceManager();
    }

    /** The client's resources: the assets/ folders on the class path; loading them runs the reload listeners. */
    public ResourceManager getResourceManager() {
        if (clientResources == null) {
            java.util.List<java.nio.file.Path> roots = new java.util.ArrayList<>();
            try {
                for (var url : java.util.Collections.list(Minecraft.class.getClassLoader().getResources("assets"))) {
                    // Only folders on the class path are read, so assets packed inside jars are
                    // skipped; the game reads those too.
                    if ("file".equals(url.getProtocol())) roots.add(java.nio.file.Path.of(url.toURI()).getParent());
                }
            } catch (java.io.IOException | java.net.URISyntaxException e) {
                throw new IllegalStateException(e);
            }
            clientResources = new net.minecraft.server.packs.resources.MultiPackResourceManager(roots, "assets");
            for (var listener : reloadListeners) listener.reload(clientResources);
        }
        return clientResources;
    }

    /** The host joins this client to a server player: a local player with the same id, seeing the same level. */
    public void connect(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
        level = new ClientLevel(serverPlayer.serverLevel());
        player = new LocalPlayer(level, serverPlayer.getScoreboardName());
        player.setUUID(serverPlayer.getUUID());
        player.setId(serverPlayer.getId());
        gameMode = new MultiPlayerGameMode(serverPlayer);
        serverPlayer.connection = new ServerGamePacketListenerImpl() {
            @Override
            public void openMenu(AbstractContainerMenu serverMenu, Component title, RegistryFriendlyByteBuf extraData) {
                AbstractContainerMenu menu = serverMenu.getType().create(serverMenu.containerId, player.getInventory(), extraData);
                player.containerMenu = menu;
                serverMenu.setSynchronizer(new ContainerSynchronizer() {
                    @Override public void sendSlotChange(AbstractContainerMenu m, int slot, ItemStack stack) { menu.getSlot(slot).set(stack); }
                    @Override public void sendDataChange(AbstractContainerMenu m, int id, int value) { menu.setData(id, value); }
                });
                setScreen(MenuScreens.create(serverMenu.getType(), menu, player.getInventory(), title));
            }

            @Override
            public void displayClientMessage(Component message, boolean actionBar) {
                if (actionBar) gui.setOverlayMessage(message, false);
                else gui.getChat().addMessage(message);
            }

            @Override
            public void closeMenu() {
                player.containerMenu = player.inventoryMenu;
                setScreen(null);
            }
        };
        // The server sends its recipes on login; the client posts that it has them.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RecipesUpdatedEvent(level.getRecipeManager()));
    }

    public net.minecraft.client.multiplayer.ClientPacketListener getConnection() {
        return serverPlayer == null ? null : connection;
    }
    private final net.minecraft.client.multiplayer.ClientPacketListener connection = new net.minecraft.client.multiplayer.ClientPacketListener();

    public void disconnect() {
        if (player != null) net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut());
        if (serverPlayer != null) serverPlayer.connection = null;
        serverPlayer = null;
        player = null;
        level = null;
        hitResult = null;
        gameMode = null;
        screen = null;
        gui.getChat().clearMessages(true);
    }

    private final net.minecraft.client.renderer.RenderBuffers renderBuffers = new net.minecraft.client.renderer.RenderBuffers();
    public net.minecraft.client.renderer.RenderBuffers renderBuffers() { return renderBuffers; }
    /** A single-player game pauses while a pausing screen is open; the stand-in's screens do not pause it. */
    public boolean isPaused() { return false; }

    public ServerPlayer getServerPlayer() { return serverPlayer; }

    public void setScreen(Screen next) {
        if (screen != null && screen != next) screen.removed();
        screen = next;
        // The size is fixed at 427 by 240 here; the game passes the window's scaled size.
        if (next != null) next.init(this, 427, 240);
    }

    /**
     * One client tick: the local player stands where the server has it and holds what it holds, the HUD and the
     * open screen tick, the tick events are posted and the playing sounds tick.
     */
    public void tick() {
        if (player != null && serverPlayer != null) {
            player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
            // The server's updates of the player's own inventory arrive, as the game's slot packets bring them.
            var from = serverPlayer.getInventory();
            var to = player.getInventory();
            for (int i = 0; i < from.getContainerSize(); i++) {
                if (!ItemStack.matches(from.getItem(i), to.getItem(i))) to.setItem(i, from.getItem(i).copy());
            }
            to.selected = from.selected;
            player.fallDistance = serverPlayer.fallDistance;
            player.horizontalCollision = serverPlayer.horizontalCollision;
        }
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ClientTickEvent.Pre());
        if (player != null) tickLocalPlayer();
        gui.tick();
        if (screen != null) screen.tick();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ClientTickEvent.Post());
        getSoundManager().tick();
    }

    /**
     * The local player's tick events, and between them its held jump key (a jump from the ground). The server moves the
     * player; the motion the client gives its own player here stays on it and is not sent.
     */
    private void tickLocalPlayer() {
        var bus = net.neoforged.neoforge.common.NeoForge.EVENT_BUS;
        bus.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Pre(player));
        if (player.input.jumping && player.onGround()) player.jumpFromGround();
        bus.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(player));
    }

    /**
     * The level's drawing stages: solid blocks, the entities but the local player (each through the renderer registered
     * for it, for the dispatcher's camera; a client player's posts RenderPlayerEvent.Pre and is asked for its name tag),
     * block entities, particles, the end. The FOV is computed first.
     */
    private void renderLevel(Camera camera) {
        var bus = net.neoforged.neoforge.common.NeoForge.EVENT_BUS;
        // The starting modifier is always 1 here; the game starts from the player's own, which
        // speed and sprinting change.
        bus.post(new net.neoforged.neoforge.client.event.ComputeFovModifierEvent(player, 1F));
        stage(net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, camera);
        entityRenderDispatcher.camera = camera;
        // Each entity of the level but the local player, through the renderer registered for it.
        for (var other : level.getEntitiesOfClass(net.minecraft.world.entity.Entity.class, new net.minecraft.world.phys.AABB(-3.0E7, -2048, -3.0E7, 3.0E7, 2048, 3.0E7))) {
            if (other == player) continue;
            var pose = new com.mojang.blaze3d.vertex.PoseStack();
            pose.translate(other.getX() - camera.getPosition().x, other.getY() - camera.getPosition().y, other.getZ() - camera.getPosition().z);
            renderEntity(other, pose);
            if (other instanceof net.minecraft.world.entity.player.Player) bus.post(new net.neoforged.neoforge.client.event.RenderNameTagEvent(other));
        }
        stage(net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, camera);
        stage(net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_PARTICLES, camera);
        stage(net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_LEVEL, camera);
    }

    @SuppressWarnings("unchecked")
    private <T extends net.minecraft.world.entity.Entity> void renderEntity(T entity, com.mojang.blaze3d.vertex.PoseStack pose) {
        var renderer = (net.minecraft.client.renderer.entity.EntityRenderer<T>) entityRenderDispatcher.getRenderer(entity);
        // Every entity is drawn at full light 0xF000F0 with partial tick 0; the game passes the
        // light at the entity and the frame's partial tick.
        if (renderer != null) renderer.render(entity, entity.getYRot(), 0F, pose, renderBuffers.bufferSource(), 0xF000F0);
    }

    private void stage(net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage stage, Camera camera) {
        // The partial tick is always 0 here; the game passes the frame's.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderLevelStageEvent(
                stage, camera, new com.mojang.blaze3d.vertex.PoseStack(), running -> 0F));
    }

    /** Draws the HUD and the open screen into a fresh GuiGraphics, which keeps what was drawn. */
    public GuiGraphics render(int mouseX, int mouseY) {
        GuiGraphics g = new GuiGraphics(font);
        if (level != null && player != null) {
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ViewportEvent.ComputeCameraAngles(
                    player.getYRot(), player.getXRot(), 0F));
            renderLevel(new Camera(player.getEyePosition(), player.getYRot(), player.getXRot()));
            // The local player's body (as a third-person view or the inventory's preview shows it) and, in first person,
            // the arm of an empty main hand.
            var pose = new com.mojang.blaze3d.vertex.PoseStack();
            var buffers = renderBuffers.bufferSource();
            var body = entityRenderDispatcher.getRenderer(player);
            if (body != null) body.render(player, player.getYRot(), 0F, pose, buffers, 0xF000F0);
            if (player.getMainHandItem().isEmpty()) {
                net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderArmEvent(
                        pose, buffers, 0xF000F0, player, net.minecraft.world.entity.HumanoidArm.RIGHT));
            }
        }
        gui.render(g);
        if (screen != null) screen.render(g, mouseX, mouseY, 0F);
        return g;
    }
}
