// Stand-in for NeoForge's ServerLifecycleHooks: the server that is running, if any.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private ServerLifecycleHooks() {}

    private static MinecraftServer current;

    public static MinecraftServer getCurrentServer() { return current; }

    /** The host's part: the server is about to start. */
    public static void handleServerAboutToStart(MinecraftServer server) { current = server; }

    /** The host's part: the server stopped. */
    public static void handleServerStopped(MinecraftServer server) { if (current == server) current = null; }
}
