// Stand-in for Minecraft's EntityDataSerializer: the kind of a tracked value (the client shares the server's entities, so nothing is encoded).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
