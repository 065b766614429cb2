// Stand-in for JEI's IIngredientManager: every ingredient JEI lists.
package mezz.jei.api.runtime;

import java.util.Collection;

import net.minecraft.world.item.ItemStack;

public interface IIngredientManager {
    Collection<ItemStack> getAllItemStacks();
}
