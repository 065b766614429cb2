// Stand-in for JEI's ICraftingGridHelper: lays crafting inputs into the 3x3 grid and the output beside it.
package mezz.jei.api.gui.ingredient;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;

import net.minecraft.world.item.ItemStack;

public interface ICraftingGridHelper {
    /** width and height 0 mean shapeless: inputs fill the grid in order. */
    void createAndSetInputs(IRecipeLayoutBuilder builder, List<List<ItemStack>> inputs, int width, int height);

    void createAndSetOutputs(IRecipeLayoutBuilder builder, List<ItemStack> outputs);
}
