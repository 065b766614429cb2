// Stand-in for JEI's IIngredientAcceptor: takes the items and fluids a slot (or the invisible list) holds.
package mezz.jei.api.gui.builder;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.material.Fluid;

public interface IIngredientAcceptor<T extends IIngredientAcceptor<T>> {
    T addItemStack(ItemStack stack);

    T addItemStacks(List<ItemStack> stacks);

    T addIngredients(Ingredient ingredient);

    T addItemLike(ItemLike item);

    T addFluidStack(Fluid fluid, long amount);
}
