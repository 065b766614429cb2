// Stand-in for JEI's ITextWidget: a line of text on a recipe page, with its alignment and colour.
package mezz.jei.api.gui.widgets;

public interface ITextWidget {
    ITextWidget alignHorizontalCenter();

    ITextWidget alignVerticalCenter();

    ITextWidget setColor(int color);

    ITextWidget setShadow(boolean shadow);
}
