/*
 * Holds one DeferredRegister of entity types in the mio_icif namespace, with one DeferredHolder
 * per type. Each holder's supplier builds its type only when the registry fires, using the entity
 * class's (EntityType, Level) constructor as the factory. register(modBus) attaches the register
 * to the mod bus. The explosives' spawning constructors call get() on these holders, so they
 * depend on that registration having happened.
 */
package com.beldaria.singularity_iteration.common.entity;

import com.beldaria.singularity_iteration.common.block.reactor.mio_icif_Entity_IC_TNT_Primed;
import com.beldaria.singularity_iteration.common.entity.dynamite.mio_icif_dynamite_entity;
import com.beldaria.singularity_iteration.common.entity.dynamite.mio_icif_sticky_dynamite_entity;
import com.beldaria.singularity_iteration.common.item.tools.mio_icif_energy_bullet;
import com.beldaria.singularity_iteration.common.item.tools.mio_icif_plasma_bullet;
import com.beldaria.singularity_iteration.common.item.tools.mio_icif_rocket_entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's entity types: the explosives and the weapons' projectiles.
 */
public final class mio_icif_entities {
    private mio_icif_entities() {
    }

    /**
     * Uses the same mio_icif namespace as the mod's other ids.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "mio_icif");

    /**
     * Small 0.25 by 0.25 box for the thrown charges and projectiles, all in the MISC category. The
     * build id repeats the registry name.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<mio_icif_sticky_dynamite_entity>> STICKY_DYNAMITE_ENTITY =
            ENTITY_TYPES.register("sticky_dynamite", () -> EntityType.Builder.<mio_icif_sticky_dynamite_entity>of(
                    mio_icif_sticky_dynamite_entity::new, MobCategory.MISC).sized(0.25F, 0.25F).build("sticky_dynamite"));
    /**
     * Read by mio_icif_dynamite_entity's spawning constructor.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<mio_icif_dynamite_entity>> DYNAMITE_ENTITY =
            ENTITY_TYPES.register("dynamite", () -> EntityType.Builder.<mio_icif_dynamite_entity>of(
                    mio_icif_dynamite_entity::new, MobCategory.MISC).sized(0.25F, 0.25F).build("dynamite"));
    /**
     * Primed blocks get a 0.98 box, nearly a full block, like vanilla primed TNT.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<mio_icif_Entity_IC_TNT_Primed>> IC_TNT_PRIMED =
            ENTITY_TYPES.register("ic_tnt_primed", () -> EntityType.Builder.<mio_icif_Entity_IC_TNT_Primed>of(
                    mio_icif_Entity_IC_TNT_Primed::new, MobCategory.MISC).sized(0.98F, 0.98F).build("ic_tnt_primed"));
    /**
     * Read by mio_icif_Entity_Nuke_Primed's spawning constructor.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<mio_icif_Entity_Nuke_Primed>> NUKE_PRIMED =
            ENTITY_TYPES.register("nuke_primed", () -> EntityType.Builder.<mio_icif_Entity_Nuke_Primed>of(
                    mio_icif_Entity_Nuke_Primed::new, MobCategory.MISC).sized(0.98F, 0.98F).build("nuke_primed"));

    /**
     * The weapon projectiles all share the 0.25 box.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<mio_icif_energy_bullet>> ENERGY_BULLET =
            ENTITY_TYPES.register("energy_bullet", () -> EntityType.Builder.<mio_icif_energy_bullet>of(
                    mio_icif_energy_bullet::new, MobCategory.MISC).sized(0.25F, 0.25F).build("energy_bullet"));
    public static final DeferredHolder<EntityType<?>, EntityType<mio_icif_rocket_entity>> ROCKET =
            ENTITY_TYPES.register("rocket", () -> EntityType.Builder.<mio_icif_rocket_entity>of(
                    mio_icif_rocket_entity::new, MobCategory.MISC).sized(0.25F, 0.25F).build("rocket"));
    public static final DeferredHolder<EntityType<?>, EntityType<mio_icif_plasma_bullet>> PLASMA_BULLET =
            ENTITY_TYPES.register("plasma_bullet", () -> EntityType.Builder.<mio_icif_plasma_bullet>of(
                    mio_icif_plasma_bullet::new, MobCategory.MISC).sized(0.25F, 0.25F).build("plasma_bullet"));

    public static void register(IEventBus modBus) {
        // Until this runs, none of the holders above resolves.
        ENTITY_TYPES.register(modBus);
    }
}
