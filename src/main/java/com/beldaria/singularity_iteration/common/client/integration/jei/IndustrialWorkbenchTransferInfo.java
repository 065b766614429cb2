/*
 * Tells JEI's recipe transfer where crafting recipes go in IndustrialWorkbenchMenu. Menu slots 1
 * to 9 take the ingredients. Slots 10 to 27 and 34 to 69 are where ingredients are drawn from, and
 * slots 28 to 33 are never listed. Every crafting recipe is accepted. Both ranges go through one
 * helper that stops at the menu's real slot count.
 */
package com.beldaria.singularity_iteration.common.client.integration.jei;

import com.beldaria.singularity_iteration.common.menu.producer.IndustrialWorkbenchMenu;
import com.beldaria.singularity_iteration.common.registry.mio_icif_menus;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferInfo;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Tells JEI which slots of the industrial workbench are the recipe grid (1-9)
 * and which are the inventory region (10-27 / 34-69) for the <b>+</b> transfer button.
 */
public class IndustrialWorkbenchTransferInfo implements IRecipeTransferInfo<IndustrialWorkbenchMenu, RecipeHolder<CraftingRecipe>> {
    @Override
    public Class<? extends IndustrialWorkbenchMenu> getContainerClass() {
        return IndustrialWorkbenchMenu.class;
    }

    @Override
    public Optional<MenuType<IndustrialWorkbenchMenu>> getMenuType() {
        return Optional.of(mio_icif_menus.INDUSTRIAL_WORKBENCH_MENU_TYPE.get());
    }

    @Override
    public RecipeType<RecipeHolder<CraftingRecipe>> getRecipeType() {
        return RecipeTypes.CRAFTING;
    }

    @Override
    public boolean canHandle(IndustrialWorkbenchMenu container, RecipeHolder<CraftingRecipe> recipe) {
        // No check on the recipe, so the + button is offered for every crafting recipe, shaped or
        // shapeless.
        return true;
    }

    @Override
    public List<Slot> getRecipeSlots(IndustrialWorkbenchMenu container, RecipeHolder<CraftingRecipe> recipe) {
        return slots(container, 1, 9);
    }

    @Override
    public List<Slot> getInventorySlots(IndustrialWorkbenchMenu container, RecipeHolder<CraftingRecipe> recipe) {
        List<Slot> slots = slots(container, 10, 27);
        // The two ranges are joined in order, skipping 28 to 33.
        slots.addAll(slots(container, 34, 69));
        return slots;
    }

    /**
     * Both bounds are inclusive and cut at the menu's size; a menu of 30 slots would yield slots
     * 10 to 27 and nothing for 34 to 69.
     */
    private static List<Slot> slots(IndustrialWorkbenchMenu container, int first, int last) {
        List<Slot> slots = new ArrayList<>();
        for (int i = first; i <= last && i < container.slots.size(); i++) {
            slots.add(container.getSlot(i));
        }
        return slots;
    }
}
