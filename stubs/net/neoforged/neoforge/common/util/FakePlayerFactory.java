// Stand-in for NeoForge's FakePlayerFactory: one fake player per level and profile, made on first use.
package net.neoforged.neoforge.common.util;

import java.util.HashMap;
import java.util.Map;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;

public final class FakePlayerFactory {
    private static final Map<String, FakePlayer> PLAYERS = new HashMap<>();

    private FakePlayerFactory() {}

    public static FakePlayer get(ServerLevel level, GameProfile profile) {
        String key = System.identityHashCode(level) + "/" + profile.getName();
        return PLAYERS.computeIfAbsent(key, k -> new FakePlayer(level, profile));
    }
}
