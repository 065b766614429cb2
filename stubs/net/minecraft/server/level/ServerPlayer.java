// Stand-in for Minecraft's ServerPlayer: the server side of a connected player; opens menus and keeps them synced to its client; teleports; its game mode.
package net.minecraft.server.level;

import java.util.function.Consumer;

import io.netty.buffer.Unpooled;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /** The link to this player's client; null when no client is attached. */
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    /** Moves the player to the spot in the level (the stand-in has one), facing the given way, with its fall forgotten. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        setLevel(level);
        setPos(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
        resetFallDistance();
    }

    /** The game mode a /gamemode command sets; whether it changed. */
    public boolean setGameMode(net.minecraft.world.level.GameType type) { return gameMode.changeGameModeForPlayer(type); }
    @Override public boolean isCreative() { return gameMode.getGameModeForPlayer() == net.minecraft.world.level.GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == net.minecraft.world.level.GameType.SPECTATOR; }
    @Override public boolean mayBuild() { return !gameMode.getGameModeForPlayer().isBlockPlacingRestricted(); }

    @Override
    public void openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level().registryAccess());
        extraData.accept(buf);
        containerMenu = menu;
        if (connection != null) connection.openMenu(menu, provider.getDisplayName(), buf);
    }

    /** A message for this player's client: on the action bar, or else in the chat. */
    public void displayClientMessage(net.minecraft.network.chat.Component message, boolean actionBar) {
        if (connection != null) connection.displayClientMessage(message, actionBar);
    }

    public void openMenu(MenuProvider provider) {
        openMenu(provider, buf -> {});
    }

    @Override
    public void closeContainer() {
        if (connection != null) connection.closeMenu();
        doCloseContainer();
    }

    /** The menu closes on the server, as when the client reports it closed. */
    public void doCloseContainer() {
        containerMenu.removed(this);
        super.closeContainer();
    }

    /** Closes the open menu when it is no longer valid, else sends its changes. */
    @Override
    public void tick() {
        super.tick();
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
        else containerMenu.broadcastChanges();
    }

    /** A sound only this player hears; the stand-in plays no sound. */
    public void playNotifySound(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {}
}
