// Stand-in for Minecraft's AbstractClientPlayer: a player as a client sees it, with its skin and the skin parts its owner shows.
package net.minecraft.client.player;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;

public abstract class AbstractClientPlayer extends Player {
    /** Every player has the default wide skin here; no skins are downloaded. */
    private static final PlayerSkin DEFAULT = new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"), PlayerSkin.Model.WIDE);
    /** The skin parts shown; a new player shows them all, as the game's default options do. */
    public final Set<PlayerModelPart> shownParts = EnumSet.allOf(PlayerModelPart.class);

    protected AbstractClientPlayer(ClientLevel level, String name) { super(level, name); }

    public PlayerSkin getSkin() { return DEFAULT; }
    public boolean isModelPartShown(PlayerModelPart part) { return shownParts.contains(part); }
}
