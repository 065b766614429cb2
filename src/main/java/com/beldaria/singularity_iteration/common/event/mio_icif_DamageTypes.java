package com.beldaria.singularity_iteration.common.event;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** The mod's own damage types, by key. */
public final class mio_icif_DamageTypes {
    /**
     * Only keys live here. Each damage type itself is defined in the mod's data and looked up
     * through the level's registry.
     */
    private mio_icif_DamageTypes() {}

    /** Radiation damage, which the nano suit's toxin filter cuts. */
    public static final ResourceKey<DamageType> RADIATION =
            ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("mio_icif", "radiation"));
}
