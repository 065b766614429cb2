// Stand-in for Minecraft's EntityType: names a kind of entity.
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = new EntityType<>("minecraft:player");
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = new EntityType<>("minecraft:item");
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = new EntityType<>("minecraft:experience_orb");
    private final String id;

    public EntityType(String id) { this.id = id; }

    @Override public String toString() { return id; }
}
