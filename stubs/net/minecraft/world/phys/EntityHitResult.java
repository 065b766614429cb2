// Stand-in for Minecraft's EntityHitResult: the entity a shot or look meets, and where.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult extends HitResult {
    private final Entity entity;
    private final Vec3 location;

    public EntityHitResult(Entity entity, Vec3 location) {
        this.entity = entity;
        this.location = location;
    }

    @Override public Type getType() { return Type.ENTITY; }

    public Entity getEntity() { return entity; }
    public Vec3 getLocation() { return location; }
}
