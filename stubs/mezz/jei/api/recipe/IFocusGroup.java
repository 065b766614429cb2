// Stand-in for JEI's IFocusGroup: the ingredients the player looked a recipe up by (none in the stand-in's layouts).
package mezz.jei.api.recipe;

public interface IFocusGroup {
    IFocusGroup EMPTY = () -> true;

    boolean isEmpty();
}
