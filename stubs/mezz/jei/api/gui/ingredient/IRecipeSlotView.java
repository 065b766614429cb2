// Stand-in for JEI's IRecipeSlotView: a laid-out slot and what it cycles through.
package mezz.jei.api.gui.ingredient;

import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotView {
    Stream<ItemStack> getItemStacks();
}
