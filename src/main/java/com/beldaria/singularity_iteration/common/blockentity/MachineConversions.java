/*
 * Builds one flat list of every machine's advertised conversions, called on each request and never
 * cached. Entries come grouped by machine, in the order of the addAll calls, with each machine's
 * own order kept inside its group. The class only offers static lookups. Callers choose between
 * the no-argument form, which sends no recipe manager on, and the form that forwards one.
 */
package com.beldaria.singularity_iteration.common.blockentity;

import com.beldaria.singularity_iteration.common.blockentity.generator.mio_icif_fluid_reactor_handler;
import com.beldaria.singularity_iteration.common.blockentity.huentity.hugenerator.mio_icif_heat_source_fluid;
import com.beldaria.singularity_iteration.common.blockentity.oilrig.mio_icif_dimension_oil_rig_core_entity;
import com.beldaria.singularity_iteration.common.blockentity.oilrig.mio_icif_oil_rig_core_entity;
import com.beldaria.singularity_iteration.common.blockentity.producer.mio_icif_condenser;
import com.beldaria.singularity_iteration.common.blockentity.producer.mio_icif_large_fabricator_core_entity;
import com.beldaria.singularity_iteration.common.blockentity.producer.mio_icif_matter_elc;
import com.beldaria.singularity_iteration.common.blockentity.producer.mio_icif_solar_distiller;
import com.beldaria.singularity_iteration.common.blockentity.producer.mio_icif_steam_generator;
import com.beldaria.singularity_iteration.common.blockentity.producer.mio_icif_steam_repressurizer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.crafting.RecipeManager;

import org.jetbrains.annotations.Nullable;

/**
 * Collects the {@link MachineConversion}s that the individual machines advertise
 * through their {@code conversions()} methods. The recipe manager, which may be
 * null, is passed to the two machines (the matter ELC and the fabricator core)
 * whose conversions are data-driven.
 */
public final class MachineConversions {
    /**
     * Private so the class cannot be instantiated.
     */
    private MachineConversions() {
    }

    public static List<MachineConversion> all() {
        // Delegates with a null manager, so null handling is left to the conversions(recipes)
        // methods of the data-driven machines.
        return all(null);
    }

    public static List<MachineConversion> all(@Nullable RecipeManager recipes) {
        // A new ArrayList on each call, so a caller may add to, remove from or reorder the result
        // without changing what later calls return.
        List<MachineConversion> all = new ArrayList<>();
        all.addAll(mio_icif_steam_generator.conversions());
        all.addAll(mio_icif_steam_repressurizer.conversions());
        all.addAll(mio_icif_condenser.conversions());
        all.addAll(mio_icif_solar_distiller.conversions());
        all.addAll(mio_icif_heat_source_fluid.conversions());
        all.addAll(mio_icif_fluid_reactor_handler.conversions());
        // Only this call and the next receive the recipe manager; every other machine's
        // conversions() takes no argument.
        all.addAll(mio_icif_matter_elc.conversions(recipes));
        all.addAll(mio_icif_large_fabricator_core_entity.conversions(recipes));
        all.addAll(mio_icif_oil_rig_core_entity.conversions());
        all.addAll(mio_icif_dimension_oil_rig_core_entity.conversions());
        return all;
    }
}
