/*
 * Adds a JEI category for neutron polymerizer recipes on top of the shared item-machine base.
 * Every recipe shows the same 1500 ticks at 1536 EU per tick, whatever it contains, and its single
 * ingredient is listed with a count of one. lines() calls ticks() and euPerTick() instead of
 * repeating the constants, so the text always matches the values the base class receives.
 */
package com.beldaria.singularity_iteration.common.client.integration.jei.category;

import com.beldaria.singularity_iteration.common.recipe.generic.NeutronPolymerizerRecipe;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import java.util.List;

import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

public class mio_icif_NeutronPolymerizerCategory extends SiItemMachineCategory<NeutronPolymerizerRecipe> {
    public static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("mio_icif", "neutron_polymerizer");
    public static final RecipeType<RecipeHolder<NeutronPolymerizerRecipe>> NEUTRON_POLYMERIZER_TYPE =
            RecipeType.createRecipeHolderType(UID);

    public mio_icif_NeutronPolymerizerCategory(IGuiHelper helper) {
        super(helper, NEUTRON_POLYMERIZER_TYPE, "jei.mio_icif.neutron_polymerizer", mio_icif_blocks.NEUTRON_POLYMERIZER.get(), 2);
    }

    @Override
    protected List<ItemStack> inputs(NeutronPolymerizerRecipe recipe) {
        // The count is fixed at one because no ingredient count is read from this recipe type.
        return SiJei.withCount(recipe.getIngredient(), 1);
    }

    @Override
    protected ItemStack result(NeutronPolymerizerRecipe recipe) {
        return recipe.getResult();
    }

    @Override
    protected int ticks(NeutronPolymerizerRecipe recipe) {
        // The same for every recipe; nothing is read from the recipe.
        return 1500;
    }

    @Override
    protected long euPerTick(NeutronPolymerizerRecipe recipe) {
        return 1536;
    }

    @Override
    protected List<Component> lines(NeutronPolymerizerRecipe recipe) {
        // ticks is an int and euPerTick a long, so the product is computed as a long: 1500 × 1536
        // = 2,304,000 EU total.
        return List.of(SiJei.rate(ticks(recipe), euPerTick(recipe)),
                SiJei.total(ticks(recipe) * euPerTick(recipe)));
    }
}
