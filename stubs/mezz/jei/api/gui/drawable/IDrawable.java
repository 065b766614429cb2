// Stand-in for JEI's IDrawable: something JEI can draw (here: what it would show, kept for reading back).
package mezz.jei.api.gui.drawable;

public interface IDrawable {
    int getWidth();

    int getHeight();
}
