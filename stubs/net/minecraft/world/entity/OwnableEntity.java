// Stand-in for Minecraft's OwnableEntity: an entity with an owner by UUID, found among the level's players.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public interface OwnableEntity {
    UUID getOwnerUUID();

    Level level();

    default LivingEntity getOwner() {
        UUID id = getOwnerUUID();
        return id == null ? null : level().getPlayerByUUID(id);
    }
}
