// Stand-in for Minecraft's TraceableEntity: an entity that names who set it going.
package net.minecraft.world.entity;

public interface TraceableEntity {
    Entity getOwner();
}
