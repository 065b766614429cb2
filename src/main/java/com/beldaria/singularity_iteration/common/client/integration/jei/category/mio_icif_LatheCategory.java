/*
 * Shows each lathe shape as a JEI recipe, using the shape records themselves as the recipe
 * objects. setRecipe builds the blank for the shape's material and offers every registered lathe
 * tool harder than that blank as alternatives in the tool slot. It also shows the turned stack
 * produced by applying the shape's state to the blank. createRecipeExtras adds up the cut depth
 * across the profile to print a cost, and getRegistryName gives each shape an id under lathe/.
 */
package com.beldaria.singularity_iteration.common.client.integration.jei.category;

import com.beldaria.singularity_iteration.common.item.lathe.LatheShapes;
import com.beldaria.singularity_iteration.common.item.lathe.LatheTurningBlanksItem;
import com.beldaria.singularity_iteration.common.item.normal.mio_icif_normal;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;
import com.beldaria.singularity_iteration.core.api.item.ILatheItem;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** JEI category for lathe shapes: a turning blank plus a harder lathe tool gives the turned part. */
public class mio_icif_LatheCategory implements IRecipeCategory<LatheShapes.Shape> {
    public static final ResourceLocation UID =
            ResourceLocation.fromNamespaceAndPath("mio_icif", "lathe");
    /**
     * This is a plain RecipeType keyed on the Shape class, because shapes are not RecipeHolders.
     */
    public static final RecipeType<LatheShapes.Shape> LATHE_TYPE =
            new RecipeType<>(UID, LatheShapes.Shape.class);

    private static final int WIDTH = 150;
    private static final int HEIGHT = 65;
    private static final int BLANK_X = 17;
    private static final int PLUS_X = 38;
    private static final int TOOL_X = 56;
    private static final int ARROW_X = 79;
    private static final int OUT_X = 113;
    private static final int ROW_Y = 9;
    private static final int LINES_Y = 34;

    private final IDrawable icon;

    public mio_icif_LatheCategory(IGuiHelper helper) {
        icon = helper.createDrawableItemLike(mio_icif_blocks.LATHE.get());
    }

    @Override
    public RecipeType<LatheShapes.Shape> getRecipeType() {
        return LATHE_TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.mio_icif.lathe");
    }

    @Nullable
    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    /**
     * Wood uses the wooden blank; every other material uses the iron blank.
     */
    private static ItemStack blank(LatheTurningBlanksItem.LatheMaterial material) {
        return new ItemStack(material == LatheTurningBlanksItem.LatheMaterial.WOOD
                ? mio_icif_normal.WOODEN_TURNING_BLANKS.get()
                : mio_icif_normal.IRON_TURNING_BLANKS.get());
    }

    /** Every registered lathe tool that is harder than the given blank. */
    private static List<ItemStack> tools(ItemStack blank) {
        // The blank's item must implement ILatheItem, or this cast throws. Hardness is read from
        // the stack.
        int hardness = ((ILatheItem) blank.getItem()).getHardness(blank);
        List<ItemStack> tools = new ArrayList<>();
        // Scans the whole item registry on each call, so any item implementing ILatheTool is
        // found. Each tool's hardness is read from a fresh single stack.
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof ILatheItem.ILatheTool) {
                ItemStack stack = new ItemStack(item);
                // The comparison is strict, so a tool exactly as hard as the blank is left out.
                if (((ILatheItem.ILatheTool) item).getHardness(stack) > hardness) {
                    tools.add(stack);
                }
            }
        }
        return tools;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, LatheShapes.Shape shape, IFocusGroup focuses) {
        ItemStack blank = blank(shape.material());
        SiJei.input(builder, BLANK_X, ROW_Y).addItemStack(blank);
        SiJei.input(builder, TOOL_X, ROW_Y).addItemStacks(tools(blank));
        // The output is the blank stack with the shape's state applied by getStackForState.
        SiJei.mainOutput(builder, OUT_X, ROW_Y).addItemStack(LatheTurningBlanksItem.getStackForState(blank, shape.state()));
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, LatheShapes.Shape shape, IFocusGroup focuses) {
        // Cost adds up how far each segment is cut below the material's full width. Width 5 with
        // state {5, 3, 2} gives 0 + 2 + 3 = 5 cuts, printed with 5 * 1000 = 5000.
        int cuts = 0;
        for (int s : shape.state()) {
            cuts += shape.material().width - s;
        }
        builder.addRecipePlusSign().setPosition(PLUS_X, ROW_Y + 2);
        // The arrow gets a tick count of 0, since shapes carry no time value.
        SiJei.arrow(builder, ARROW_X, ROW_Y, 0);

        SiJei.line(builder, Component.translatable("jei.mio_icif.lathe.profile", shape.profile()), WIDTH, LINES_Y);

        // Multiplying by 1000L makes the product a long, so a large cut count cannot overflow int.
        SiJei.line(builder, Component.translatable("jei.mio_icif.lathe.cost",
                cuts, SiJei.number(cuts * 1000L)), WIDTH, LINES_Y + 10);

        // The third line names the item whose description the shape refers to as usedInItem.
        SiJei.line(builder, Component.translatable("jei.mio_icif.lathe.part", shape.usedInItem().getDescription()),
                WIDTH, LINES_Y + 20);
    }

    @Override
    @Nullable
    public ResourceLocation getRegistryName(LatheShapes.Shape shape) {
        // A shape with an id keeps its namespace and puts its path under lathe/.
        if (shape.id() != null) {
            return ResourceLocation.fromNamespaceAndPath(shape.id().getNamespace(), "lathe/" + shape.id().getPath());
        }
        // A shape without an id is named by its numeric state in hex. Two id-less shapes with the
        // same state therefore get the same name.
        return ResourceLocation.fromNamespaceAndPath("mio_icif",
                "lathe/" + Integer.toHexString(LatheTurningBlanksItem.getNumericState(shape.state())));
    }
}
