// Stand-in for NeoForge's Tags: the common (c:) tags the project names.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class Tags {
    private Tags() {}

    public static final class Blocks {
        private Blocks() {}

        public static final TagKey<net.minecraft.world.level.block.Block> ORES =
                TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", "ores"));
    }

    public static final class EntityTypes {
        private EntityTypes() {}

        public static final TagKey<net.minecraft.world.entity.EntityType<?>> BOSSES =
                TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("c", "bosses"));
    }
}
