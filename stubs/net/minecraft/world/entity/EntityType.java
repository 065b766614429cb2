// Stand-in for Minecraft's EntityType: names a kind of entity, with its size (width and height), the factory that makes one, its id and its tags.
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = new EntityType<>("minecraft:player", 1.8F);
    /**
     * Sized 0.6 wide and 0 high here; Minecraft's item entity is 0.25 by 0.25.
     */
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = new EntityType<>("minecraft:item");
    public static final EntityType<net.minecraft.world.entity.decoration.ArmorStand> ARMOR_STAND = new EntityType<>("minecraft:armor_stand", 1.975F);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = new EntityType<>("minecraft:experience_orb");
    private final String id;

    public EntityType(String id) { this.id = id; }
    private EntityType(String id, float height) { this(id); this.height = height; this.width = 0.6F; }

    @Override public String toString() { return id; }

    private EntityFactory<T> factory;
    private float height;
    private float width = 0.6F;

    /** A new entity of this type in the level, or null for a type that is not made by a factory. */
    public T create(net.minecraft.world.level.Level level) { return factory == null ? null : factory.create(this, level); }

    public float getHeight() { return height; }
    public float getWidth() { return width; }

    /** Whether the type is in the tag, as the last data reload bound it. */
    public boolean is(net.minecraft.tags.TagKey<EntityType<?>> tag) {
        return net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getTag(tag)
                .map(set -> { for (var holder : set) if (holder.value() == this) return true; return false; }).orElse(false);
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, net.minecraft.world.level.Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float height = 1.8F;
        private float width = 0.6F;

        private Builder(EntityFactory<T> factory) { this.factory = factory; }

        /**
         * The category is dropped here; Minecraft's builder keeps it.
         */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory); }

        public Builder<T> sized(float width, float height) {
            this.height = height;
            this.width = width;
            return this;
        }

        public EntityType<T> build(String id) {
            EntityType<T> type = new EntityType<>(id);
            type.factory = factory;
            type.height = height;
            type.width = width;
            return type;
        }
    }

    /** The type's registered id, or null. */
    public static net.minecraft.resources.ResourceLocation getKey(EntityType<?> type) {
        return net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }
}
