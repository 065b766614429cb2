// Stand-in for Minecraft's DamageSource: a hit's damage type and the entities that caused it.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public boolean is(ResourceKey<DamageType> key) { return type.equals(key); }

    public boolean is(TagKey<DamageType> tag) { return DamageTypeTags.contains(tag, type); }

    public Entity getEntity() { return causingEntity; }

    public Entity getDirectEntity() { return directEntity; }
}
