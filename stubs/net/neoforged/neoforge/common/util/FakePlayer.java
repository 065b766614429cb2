// Stand-in for NeoForge's FakePlayer: a server player with no client, acting for a machine.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class FakePlayer extends ServerPlayer {
    private final GameProfile profile;

    public FakePlayer(ServerLevel level, GameProfile profile) {
        super(level.getServer(), level, profile.getName());
        this.profile = profile;
    }

    @Override public GameProfile getGameProfile() { return profile; }
}
