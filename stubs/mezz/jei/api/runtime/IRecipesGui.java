// Stand-in for JEI's IRecipesGui: the recipe book page JEI opens for a focus.
package mezz.jei.api.runtime;

import mezz.jei.api.recipe.IFocus;

public interface IRecipesGui {
    void show(IFocus<?> focus);
}
