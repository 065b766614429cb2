// Stand-in for Minecraft's BuiltInRegistries: the game's registries, in the order the loader fills them.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new Registry<>(Registries.DATA_COMPONENT_TYPE);
    /**
     * Not defaulted here, so get of an unknown id gives null, unlike Minecraft, where the block
     * registry falls back to air.
     */
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<net.minecraft.world.level.material.Fluid> FLUID =
            new Registry<>(Registries.FLUID, net.minecraft.resources.ResourceLocation.withDefaultNamespace("empty"));
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM, net.minecraft.resources.ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new Registry<>(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = new Registry<>(Registries.MENU);
    public static final Registry<net.minecraft.world.item.crafting.RecipeType<?>> RECIPE_TYPE = new Registry<>(Registries.RECIPE_TYPE);
    public static final Registry<net.minecraft.world.item.crafting.RecipeSerializer<?>> RECIPE_SERIALIZER = new Registry<>(Registries.RECIPE_SERIALIZER);
    /** The world-generation structures; the stand-in generates none, so nothing registers here by itself. */
    public static final Registry<net.minecraft.world.level.levelgen.structure.Structure> STRUCTURE = new Registry<>(Registries.STRUCTURE);
    public static final Registry<net.minecraft.sounds.SoundEvent> SOUND_EVENT = new Registry<>(Registries.SOUND_EVENT);
    public static final Registry<net.minecraft.world.effect.MobEffect> MOB_EFFECT = new Registry<>(Registries.MOB_EFFECT);
    public static final Registry<net.minecraft.world.entity.EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);
    public static final Registry<net.minecraft.core.particles.ParticleType<?>> PARTICLE_TYPE = new Registry<>(Registries.PARTICLE_TYPE);

    static {
        // Only these two entity types are registered, and unknown ids give null, unlike
        // Minecraft's registry, which holds every vanilla type and defaults to pig.
        Registry.register(ENTITY_TYPE, net.minecraft.resources.ResourceLocation.withDefaultNamespace("player"), net.minecraft.world.entity.EntityType.PLAYER);
        Registry.register(ENTITY_TYPE, net.minecraft.resources.ResourceLocation.withDefaultNamespace("item"), net.minecraft.world.entity.EntityType.ITEM);
    }

    /** The order the loader posts RegisterEvent in. */
    public static final List<Registry<?>> ORDER = List.of(DATA_COMPONENT_TYPE, SOUND_EVENT, FLUID, BLOCK, ITEM, BLOCK_ENTITY_TYPE, MENU, RECIPE_TYPE, RECIPE_SERIALIZER, ENTITY_TYPE, PARTICLE_TYPE, MOB_EFFECT);
}
