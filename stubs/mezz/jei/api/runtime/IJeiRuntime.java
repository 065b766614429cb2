// Stand-in for JEI's IJeiRuntime: the running JEI handed to plugins once it is up.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;

public interface IJeiRuntime {
    IRecipesGui getRecipesGui();

    IJeiHelpers getJeiHelpers();
}
