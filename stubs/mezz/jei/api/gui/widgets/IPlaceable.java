// Stand-in for JEI's IPlaceable: a page element that can be moved to a position.
package mezz.jei.api.gui.widgets;

public interface IPlaceable<T extends IPlaceable<T>> {
    T setPosition(int x, int y);
}
