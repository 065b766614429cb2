// Stand-in for JEI's recipe layout: records what a category lays out for one recipe (slots with their items and fluids, invisible ingredients, arrows, plus signs and text) so it can be read back.
package mezz.jei.library.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.widgets.IPlaceable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.gui.widgets.ITextWidget;
import mezz.jei.api.recipe.RecipeIngredientRole;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public final class RecipeLayout implements IRecipeLayoutBuilder, IRecipeExtrasBuilder {
    private final List<Slot> slots = new ArrayList<>();
    private final Map<RecipeIngredientRole, Slot> invisible = new EnumMap<>(RecipeIngredientRole.class);
    private final List<Widget> widgets = new ArrayList<>();

    /** One slot: its role, position and what it cycles through. */
    public static final class Slot implements IRecipeSlotBuilder, IRecipeSlotView {
        public final RecipeIngredientRole role;
        public final int x, y;
        public final List<ItemStack> items = new ArrayList<>();
        public final List<FluidStack> fluids = new ArrayList<>();
        public String background = "";
        public long fluidCapacity;

        Slot(RecipeIngredientRole role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        @Override public IRecipeSlotBuilder addItemStack(ItemStack stack) { items.add(stack); return this; }
        @Override public IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks) { items.addAll(stacks); return this; }
        @Override public IRecipeSlotBuilder addIngredients(Ingredient ingredient) { return addItemStacks(Arrays.asList(ingredient.getItems())); }
        @Override public IRecipeSlotBuilder addItemLike(ItemLike item) { return addItemStack(new ItemStack(item.asItem())); }
        @Override public IRecipeSlotBuilder addFluidStack(Fluid fluid, long amount) { fluids.add(new FluidStack(fluid, (int) amount)); return this; }
        /**
         * JEI draws the matching slot texture; here the choice is only recorded as a name in
         * background.
         */
        @Override public IRecipeSlotBuilder setStandardSlotBackground() { background = "standard"; return this; }
        @Override public IRecipeSlotBuilder setOutputSlotBackground() { background = "output"; return this; }
        /**
         * Only the capacity is kept; showCapacity, width and height are ignored here, whereas JEI
         * uses them to size and label the tank it draws.
         */
        @Override public IRecipeSlotBuilder setFluidRenderer(long capacity, boolean showCapacity, int width, int height) { fluidCapacity = capacity; return this; }
        @Override public Stream<ItemStack> getItemStacks() { return items.stream(); }
        public boolean isEmpty() { return items.isEmpty() && fluids.isEmpty(); }
    }

    /** An arrow (ticks > 0 when animated, -1 for the plain one), a plus sign (ticks 0) or a line of text. */
    public static final class Widget implements IPlaceable<Widget>, ITextWidget {
        public final String kind;
        public final int ticks;
        public final String text;
        public int x, y, color;
        public boolean centred, shadow = true;

        Widget(String kind, int ticks, String text) {
            this.kind = kind;
            this.ticks = ticks;
            this.text = text;
        }

        @Override public Widget setPosition(int x, int y) { this.x = x; this.y = y; return this; }
        @Override public ITextWidget alignHorizontalCenter() { centred = true; return this; }
        /**
         * Vertical centring is not recorded, whereas JEI centres the text vertically within its
         * box.
         */
        @Override public ITextWidget alignVerticalCenter() { return this; }
        @Override public ITextWidget setColor(int color) { this.color = color; return this; }
        @Override public ITextWidget setShadow(boolean shadow) { this.shadow = shadow; return this; }
    }

    @Override
    public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
        Slot slot = new Slot(role, x, y);
        slots.add(slot);
        return slot;
    }

    @Override
    public Slot addInvisibleIngredients(RecipeIngredientRole role) {
        return invisible.computeIfAbsent(role, r -> new Slot(r, 0, 0));
    }

    @Override public Widget addAnimatedRecipeArrow(int ticksPerCycle) { return add(new Widget("arrow", ticksPerCycle, "")); }
    @Override public Widget addRecipeArrow() { return add(new Widget("arrow", -1, "")); }
    @Override public Widget addRecipePlusSign() { return add(new Widget("plus", 0, "")); }

    /**
     * Width and height are ignored here, whereas JEI fits and aligns the text within that box.
     */
    @Override
    public ITextWidget addText(Component text, int x, int y, int width, int height) {
        return add(new Widget("text", 0, text.getString())).setPosition(x, y);
    }

    private Widget add(Widget widget) {
        widgets.add(widget);
        return widget;
    }

    public List<Slot> slots() { return List.copyOf(slots); }
    public List<Slot> slots(RecipeIngredientRole role) { return slots.stream().filter(s -> s.role == role).toList(); }
    public Slot invisible(RecipeIngredientRole role) { return invisible.getOrDefault(role, new Slot(role, 0, 0)); }
    public List<Widget> widgets() { return List.copyOf(widgets); }
    public List<String> texts() { return widgets.stream().filter(w -> w.kind.equals("text")).map(w -> w.text).toList(); }
    /** The arrow's ticks: the recipe time an animated arrow shows, -1 for a plain arrow, 0 for none. */
    public int arrowTicks() { return widgets.stream().filter(w -> w.kind.equals("arrow")).mapToInt(w -> w.ticks).findFirst().orElse(0); }
}
