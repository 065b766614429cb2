// Stand-in for Minecraft's PlayerList: the connected players; joining and leaving post the login events.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addFreshEntity(player);
        // In a single-player game the first player to join is the client's own.
        if (net.neoforged.fml.loading.FMLEnvironment.dist.isClient()
                && net.minecraft.client.Minecraft.getInstance().getServerPlayer() == null) {
            net.minecraft.client.Minecraft.getInstance().connect(player);
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.discard();
        players.remove(player);
        if (net.minecraft.client.Minecraft.getInstance().getServerPlayer() == player) {
            net.minecraft.client.Minecraft.getInstance().disconnect();
        }
    }

    /**
     * Returns a copy, while the game's PlayerList hands out its live list.
     */
    public List<ServerPlayer> getPlayers() { return List.copyOf(players); }

    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(p -> p.getUUID().equals(id)).findFirst().orElse(null);
    }
}
