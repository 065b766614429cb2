package com.beldaria.singularity_iteration.common.recipe.metal_former.extruding;

import com.beldaria.singularity_iteration.core.prefab.recipe.AbstractTimedRecipe;

/**
 * Reads {@link mio_icif_ExtrudingRecipe} from data and the network; field order follows its constructor.
 */
public class mio_icif_ExtrudingRecipeSerializer extends AbstractTimedRecipe.Serializer<mio_icif_ExtrudingRecipe> {
    public mio_icif_ExtrudingRecipeSerializer() {
        // Time and energy per tick are both int, so swapping them in the constructor still
        // compiles and silently exchanges the two values.
        super(mio_icif_ExtrudingRecipe::new);
    }
}
