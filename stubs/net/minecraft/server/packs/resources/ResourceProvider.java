// Stand-in for Minecraft's ResourceProvider: where a shader would read its program files.
package net.minecraft.server.packs.resources;

public interface ResourceProvider {
}
