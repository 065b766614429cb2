// Stand-in for JEI's IRecipeExtrasBuilder: arrows, plus signs and text a category adds to a recipe page.
package mezz.jei.api.gui.widgets;

import net.minecraft.network.chat.Component;

public interface IRecipeExtrasBuilder {
    IPlaceable<?> addAnimatedRecipeArrow(int ticksPerCycle);

    IPlaceable<?> addRecipeArrow();

    IPlaceable<?> addRecipePlusSign();

    ITextWidget addText(Component text, int x, int y, int width, int height);
}
