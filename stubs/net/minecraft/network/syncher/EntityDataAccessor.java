// Stand-in for Minecraft's EntityDataAccessor: the key of one tracked value of an entity class.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
