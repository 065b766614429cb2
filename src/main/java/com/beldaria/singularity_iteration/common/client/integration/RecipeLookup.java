package com.beldaria.singularity_iteration.common.client.integration;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Opens JEI's recipes or uses of a stack, when JEI is present and running; without it nothing opens. */
public final class RecipeLookup {
    private RecipeLookup() {}

    /**
     * Null until JEI reports its runtime. Volatile, so a reader on any thread sees the runtime
     * once it is set.
     */
    private static volatile Object runtime;

    public static boolean available() {
        return runtime != null;
    }

    /** JEI's page of the stack's recipes, or of its uses. */
    public static void show(ItemStack stack, boolean uses) {
        // With JEI absent, not yet running, or an empty stack, nothing opens.
        if (!(runtime instanceof IJeiRuntime jei) || stack.isEmpty()) return;
        // Uses look the stack up as an input, the recipes that consume it; otherwise as an output,
        // the recipes that make it.
        jei.getRecipesGui().show(jei.getJeiHelpers().getFocusFactory()
                .createFocus(uses ? RecipeIngredientRole.INPUT : RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, stack));
    }

    /** Keeps JEI's runtime once it is up; JEI loads this class only when it is present. */
    @JeiPlugin
    public static final class Plugin implements IModPlugin {
        @Override
        public ResourceLocation getPluginUid() {
            // This must differ from the main plugin's jei_plugin id; both are in the mio_icif
            // namespace, and JEI keys plugins by this id.
            return ResourceLocation.fromNamespaceAndPath("mio_icif", "recipe_lookup");
        }

        @Override
        public void onRuntimeAvailable(IJeiRuntime jei) {
            // Set each time JEI reports a runtime; this class never clears it.
            runtime = jei;
        }
    }
}
