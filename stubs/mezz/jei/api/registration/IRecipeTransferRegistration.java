// Stand-in for JEI's IRecipeTransferRegistration: where plugins add "+" transfer handlers for their menus.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.transfer.IRecipeTransferInfo;

import net.minecraft.world.inventory.AbstractContainerMenu;

public interface IRecipeTransferRegistration {
    <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferInfo<C, R> info);
}
