/*
 * Registers the mod's machines with JEI: recipe categories, the recipes that fill them, the blocks
 * shown as their catalysts, energy-based item subtypes and a transfer handler for the industrial
 * workbench. JEI calls these register methods itself during a reload, and a category must be added
 * before recipes or catalysts name its type. Most recipe lists come from the client's recipe
 * manager, keyed by each machine's recipe type. The canner tank pages and the lathe take lists
 * built in code.
 */
package com.beldaria.singularity_iteration.common.client.integration.jei;

import com.beldaria.singularity_iteration.common.client.integration.jei.category.mio_icif_BlastFurnaceCategory;
import com.beldaria.singularity_iteration.common.client.integration.jei.category.mio_icif_BlockCutterCategory;
import com.beldaria.singularity_iteration.common.client.integration.jei.category.mio_icif_CannerTankCategory;
import com.beldaria.singularity_iteration.common.client.integration.jei.category.mio_icif_CanningCategory;
import com.beldaria.singularity_iteration.common.client.integration.jei.category.mio_icif_CompressorCategory;
import com.beldaria.singularity_iteration.common.client.integration.jei.category.mio_icif_CuttingCategory;
import com.beldaria.singularity_iteration.common.client.integration.jei.category.mio_icif_ExtractorCategory;
import com.beldaria.singularity_iteration.common.client.integration.jei.category.mio_icif_ExtrudingCategory;
import com.beldaria.singularity_iteration.common.client.integration.jei.category.mio_icif_FermenterCategory;
import com.beldaria.singularity_iteration.common.client.integration.jei.category.mio_icif_LatheCategory;
import com.beldaria.singularity_iteration.common.client.integration.jei.category.mio_icif_MolecularTransformerCategory;
import com.beldaria.singularity_iteration.common.client.integration.jei.category.mio_icif_NeutronPolymerizerCategory;
import com.beldaria.singularity_iteration.common.client.integration.jei.category.mio_icif_PowderCategory;
import com.beldaria.singularity_iteration.common.client.integration.jei.category.mio_icif_RollingCategory;
import com.beldaria.singularity_iteration.common.client.integration.jei.category.mio_icif_WasherCategory;
import com.beldaria.singularity_iteration.common.item.lathe.LatheShapes;
import com.beldaria.singularity_iteration.common.item.normal.mio_icif_normal;
import com.beldaria.singularity_iteration.common.recipe.blast_furnace.mio_icif_BlastFurnaceRecipes;
import com.beldaria.singularity_iteration.common.recipe.block_cutter.mio_icif_BlockCutterRecipes;
import com.beldaria.singularity_iteration.common.recipe.canner.canning.CanningRecipes;
import com.beldaria.singularity_iteration.common.recipe.compressor.mio_icif_CompressorRecipes;
import com.beldaria.singularity_iteration.common.recipe.extractor.mio_icif_ExtractorRecipes;
import com.beldaria.singularity_iteration.common.recipe.fermenter.FermenterRecipes;
import com.beldaria.singularity_iteration.common.recipe.generic.NeutronPolymerizerRecipes;
import com.beldaria.singularity_iteration.common.recipe.metal_former.cutting.mio_icif_CuttingRecipes;
import com.beldaria.singularity_iteration.common.recipe.metal_former.extruding.mio_icif_ExtrudingRecipes;
import com.beldaria.singularity_iteration.common.recipe.metal_former.rolling.mio_icif_RollingRecipes;
import com.beldaria.singularity_iteration.common.recipe.mio_icif_PowderRecipes;
import com.beldaria.singularity_iteration.common.recipe.molecular_transformer.mio_icif_MolecularTransformerRecipes;
import com.beldaria.singularity_iteration.common.recipe.washer.mio_icif_WasherRecipes;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.registration.IVanillaCategoryExtensionRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeManager;

/**
 * The mod's JEI plugin: the machine pages with their recipes from the recipe manager, the
 * machines as catalysts, charged-item subtypes and the industrial workbench's "+" transfer.
 */
@JeiPlugin
public class SiJeiPlugin implements IModPlugin {
    /**
     * JEI tells plugins apart by this id, so it must stay unique and stable. It differs from the
     * recipe_lookup plugin's id.
     */
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("mio_icif", "jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    /** Energy-holding items: a battery by its charge, storage blocks by the energy their item keeps. */
    @Override
    public void registerItemSubtypes(ISubtypeRegistration registration) {
        // With an interpreter registered, JEI shows stacks of one item as separate entries
        // whenever the interpreter returns different keys. All three items share
        // ChargedInputs::subtype.
        ChargedInputs.register(registration, mio_icif_normal.BAT.get(), ChargedInputs::subtype);
        ChargedInputs.register(registration, mio_icif_blocks.CESU_ITEM.get(), ChargedInputs::subtype);
        ChargedInputs.register(registration, mio_icif_blocks.MFSU_ITEM.get(), ChargedInputs::subtype);
    }

    /**
     * Sixteen categories are added in one call. Each must be added here before registerRecipes or
     * registerRecipeCatalysts refers to its recipe type.
     */
    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // One gui helper is passed to every category.
        IGuiHelper gui = registration.getJeiHelpers().getGuiHelper();
        // mio_icif_CannerTankCategory is added twice with opposite flags. The two instances back
        // the FILL_FROM_TANK_TYPE and EMPTY_TO_TANK_TYPE pages used below.
        registration.addRecipeCategories(
                new mio_icif_CompressorCategory(gui),
                new mio_icif_CuttingCategory(gui),
                new mio_icif_RollingCategory(gui),
                new mio_icif_ExtrudingCategory(gui),
                new mio_icif_BlockCutterCategory(gui),
                new mio_icif_PowderCategory(gui),
                new mio_icif_ExtractorCategory(gui),
                new mio_icif_MolecularTransformerCategory(gui),
                new mio_icif_NeutronPolymerizerCategory(gui),
                new mio_icif_CanningCategory(gui),
                new mio_icif_FermenterCategory(gui),
                new mio_icif_WasherCategory(gui),
                new mio_icif_BlastFurnaceCategory(gui),
                new mio_icif_CannerTankCategory(gui, false),
                new mio_icif_CannerTankCategory(gui, true),
                new mio_icif_LatheCategory(gui));
    }

    /**
     * Vanilla category extensions are handed to ChargedInputs, the same helper that supplies the
     * subtypes above.
     */
    @Override
    public void registerVanillaCategoryExtensions(IVanillaCategoryExtensionRegistration registration) {
        ChargedInputs.registerExtensions(registration);
    }

    /**
     * Each line pairs a JEI recipe type from a category class with the game recipe type of the
     * same machine, so the category receives exactly the holders of that type.
     */
    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // The client's recipe manager holds what the server sent; without a world there is nothing to show.
        if (Minecraft.getInstance().level == null) {
            // Returning here also skips the tank and lathe lists below, even though those lists do
            // not come from the world.
            return;
        }
        // getAllRecipesFor returns every recipe holder of the given type known to this client. An
        // empty list just leaves that page without recipes.
        RecipeManager recipes = Minecraft.getInstance().level.getRecipeManager();
        // For example, the compressor pairs mio_icif_CompressorCategory.COMPRESSOR_TYPE with
        // mio_icif_CompressorRecipes.COMPRESSOR_TYPE.get(). The two share a name but are different
        // objects: one a JEI type, one a registered game type.
        registration.addRecipes(mio_icif_CompressorCategory.COMPRESSOR_TYPE, recipes.getAllRecipesFor(mio_icif_CompressorRecipes.COMPRESSOR_TYPE.get()));
        registration.addRecipes(mio_icif_CuttingCategory.CUTTING_TYPE, recipes.getAllRecipesFor(mio_icif_CuttingRecipes.CUTTING_TYPE.get()));
        registration.addRecipes(mio_icif_RollingCategory.ROLLING_TYPE, recipes.getAllRecipesFor(mio_icif_RollingRecipes.ROLLING_TYPE.get()));
        registration.addRecipes(mio_icif_ExtrudingCategory.EXTRUDING_TYPE, recipes.getAllRecipesFor(mio_icif_ExtrudingRecipes.EXTRUDING_TYPE.get()));
        registration.addRecipes(mio_icif_BlockCutterCategory.BLOCK_CUTTER_TYPE, recipes.getAllRecipesFor(mio_icif_BlockCutterRecipes.BLOCK_CUTTER_TYPE.get()));
        registration.addRecipes(mio_icif_PowderCategory.POWDER_TYPE, recipes.getAllRecipesFor(mio_icif_PowderRecipes.POWDER_TYPE.get()));
        registration.addRecipes(mio_icif_ExtractorCategory.EXTRACTOR_TYPE, recipes.getAllRecipesFor(mio_icif_ExtractorRecipes.EXTRACTOR_TYPE.get()));
        registration.addRecipes(mio_icif_MolecularTransformerCategory.MOLECULAR_TRANSFORMER_TYPE,
                recipes.getAllRecipesFor(mio_icif_MolecularTransformerRecipes.MOLECULAR_TRANSFORMER_TYPE.get()));
        registration.addRecipes(mio_icif_NeutronPolymerizerCategory.NEUTRON_POLYMERIZER_TYPE,
                recipes.getAllRecipesFor(NeutronPolymerizerRecipes.NEUTRON_POLYMERIZER_TYPE.get()));
        registration.addRecipes(mio_icif_CanningCategory.CANNING_TYPE, recipes.getAllRecipesFor(CanningRecipes.CANNING_TYPE.get()));
        registration.addRecipes(mio_icif_FermenterCategory.FERMENTER_TYPE, recipes.getAllRecipesFor(FermenterRecipes.FERMENTER_TYPE.get()));
        registration.addRecipes(mio_icif_WasherCategory.WASHER_TYPE, recipes.getAllRecipesFor(mio_icif_WasherRecipes.WASHER_TYPE.get()));
        registration.addRecipes(mio_icif_BlastFurnaceCategory.BLAST_FURNACE_TYPE, recipes.getAllRecipesFor(mio_icif_BlastFurnaceRecipes.BLAST_FURNACE_TYPE.get()));
        // The cell pages and the lathe shapes are not recipe-manager recipes.
        registration.addRecipes(mio_icif_CannerTankCategory.FILL_FROM_TANK_TYPE, mio_icif_CannerTankCategory.recipes());
        // Both tank categories are given the same recipes() list, and each category instance
        // decides how to show it.
        registration.addRecipes(mio_icif_CannerTankCategory.EMPTY_TO_TANK_TYPE, mio_icif_CannerTankCategory.recipes());
        // The lathe page lists the shapes from LatheShapes.all() as its entries.
        registration.addRecipes(mio_icif_LatheCategory.LATHE_TYPE, LatheShapes.all());
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        // The transfer info lets JEI's "+" button move a recipe's ingredients into the industrial
        // workbench, and IndustrialWorkbenchTransferInfo decides which slots take them.
        registration.addRecipeTransferHandler(new IndustrialWorkbenchTransferInfo());
    }

    /**
     * Catalysts are the blocks JEI shows beside a page and uses to look up what a block can make.
     * One block may list several types.
     */
    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Each catalyst is passed as the block itself, which JEI shows as that block's item.
        registration.addRecipeCatalyst(mio_icif_blocks.COMPRESSOR_ELC.get(), mio_icif_CompressorCategory.COMPRESSOR_TYPE);
        // The metal former serves the cutting, rolling and extruding pages alike.
        registration.addRecipeCatalyst(mio_icif_blocks.METAL_FORMER.get(),
                mio_icif_CuttingCategory.CUTTING_TYPE, mio_icif_RollingCategory.ROLLING_TYPE, mio_icif_ExtrudingCategory.EXTRUDING_TYPE);
        registration.addRecipeCatalyst(mio_icif_blocks.BLOCK_CUTTER.get(), mio_icif_BlockCutterCategory.BLOCK_CUTTER_TYPE);
        registration.addRecipeCatalyst(mio_icif_blocks.POWDER_ELC.get(), mio_icif_PowderCategory.POWDER_TYPE);
        registration.addRecipeCatalyst(mio_icif_blocks.EXTRACTOR_ELC.get(), mio_icif_ExtractorCategory.EXTRACTOR_TYPE);
        registration.addRecipeCatalyst(mio_icif_blocks.MOLECULAR_TRANSFORMER.get(), mio_icif_MolecularTransformerCategory.MOLECULAR_TRANSFORMER_TYPE);
        registration.addRecipeCatalyst(mio_icif_blocks.NEUTRON_POLYMERIZER.get(), mio_icif_NeutronPolymerizerCategory.NEUTRON_POLYMERIZER_TYPE);
        // The canner is listed for canning and for both tank pages.
        registration.addRecipeCatalyst(mio_icif_blocks.CANNER_ELC.get(), mio_icif_CanningCategory.CANNING_TYPE,
                mio_icif_CannerTankCategory.FILL_FROM_TANK_TYPE, mio_icif_CannerTankCategory.EMPTY_TO_TANK_TYPE);
        registration.addRecipeCatalyst(mio_icif_blocks.FERMENTER_ELC.get(), mio_icif_FermenterCategory.FERMENTER_TYPE);
        registration.addRecipeCatalyst(mio_icif_blocks.WASHER_ELC.get(), mio_icif_WasherCategory.WASHER_TYPE);
        registration.addRecipeCatalyst(mio_icif_blocks.BLAST_FURNACE.get(), mio_icif_BlastFurnaceCategory.BLAST_FURNACE_TYPE);
        registration.addRecipeCatalyst(mio_icif_blocks.LATHE.get(), mio_icif_LatheCategory.LATHE_TYPE);
        // The industrial workbench is added to JEI's own crafting page, which is the page the
        // transfer handler above works from.
        registration.addRecipeCatalyst(mio_icif_blocks.INDUSTRIAL_WORKBENCH.get(), mezz.jei.api.constants.RecipeTypes.CRAFTING);
    }
}
