/*
 * Makes JEI treat charged and uncharged stacks of selected items as different subtypes outside
 * recipes, and adds charged alternatives to shaped and shapeless crafting recipes that use those
 * items. register records each item in ITEMS, so it must run before registerExtensions and before
 * JEI asks Extension.isHandled. registerExtensions stores the ingredient manager, clears the
 * variant cache and installs one Extension per recipe class. When JEI lays out a recipe, setRecipe
 * asks chargedVariant for each uncharged tracked alternative. chargedVariant takes the first
 * charged stack the ingredient list holds for that item, or else fills a battery copy to capacity.
 * recipeStack goes the other way and swaps a charged stack shown in a slot for an uncharged one.
 */
package com.beldaria.singularity_iteration.common.client.integration.jei;

import com.beldaria.singularity_iteration.core.api.MioIcifAPI;
import com.beldaria.singularity_iteration.core.api.item.IBatteryItem;
import com.beldaria.singularity_iteration.core.api.item.IItemAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.ingredient.ICraftingGridHelper;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.ingredients.subtypes.IIngredientSubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.extensions.vanilla.crafting.ICraftingCategoryExtension;
import mezz.jei.api.recipe.category.extensions.vanilla.crafting.IExtendableCraftingRecipeCategory;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.registration.IVanillaCategoryExtensionRegistration;
import mezz.jei.api.runtime.IIngredientManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

public final class ChargedInputs {
    /**
     * Subtype id for charged stacks; subtype gives every other stack the empty id, so all
     * uncharged stacks of an item share one entry.
     */
    public static final String CHARGED = "charged";

    private ChargedInputs() {
    }

    /**
     * Items whose subtypes are split by charge; recipeStack, chargedVariant and
     * Extension.isHandled act only on stacks of these items.
     */
    private static final Set<Item> ITEMS = new HashSet<>();
    /**
     * Per item, the first charged stack found in the ingredient list; the scan that fills it runs
     * at most once after each registerExtensions call.
     */
    private static final Map<Item, ItemStack> VARIANTS = new HashMap<>();

    @Nullable
    private static IIngredientManager ingredients;
    /**
     * Set by the first chargedVariant call that has a manager, and reset by registerExtensions so
     * the next call scans the new manager's list.
     */
    private static boolean listed;

    static void register(ISubtypeRegistration registration, ItemLike item, IIngredientSubtypeInterpreter<ItemStack> interpreter) {
        registration.registerSubtypeInterpreter(item.asItem(), interpreter);
        ITEMS.add(item.asItem());
    }

    /**
     * Battery items are asked for their energy directly; other items count as charged only if
     * their block entity data holds an "energy" long above 0, and a missing key reads as 0.
     */
    public static boolean isCharged(ItemStack stack) {
        if (stack.getItem() instanceof IBatteryItem battery) {
            return battery.getEnergy(stack) > 0;
        }
        CustomData data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        return data != null && data.copyTag().getLong("energy") > 0;
    }

    static String subtype(ItemStack stack, UidContext context) {
        // In recipe context every stack gets the same id, so a recipe asking for an empty battery
        // still matches a charged one; elsewhere a battery with 500 energy yields CHARGED and one
        // with 0 yields the empty id.
        if (context == UidContext.Recipe) {
            return "";
        }
        return isCharged(stack) ? CHARGED : "";
    }

    static void registerExtensions(IVanillaCategoryExtensionRegistration registration) {
        ingredients = registration.getJeiHelpers().getIngredientManager();
        listed = false;
        VARIANTS.clear();
        IExtendableCraftingRecipeCategory crafting = registration.getCraftingCategory();
        // An IllegalArgumentException from either registration is ignored, so the shapeless
        // extension is still tried when the shaped one is refused.
        try {
            crafting.addExtension(ShapedRecipe.class, new Extension<>());
        } catch (IllegalArgumentException ignored) {
        }
        try {
            crafting.addExtension(ShapelessRecipe.class, new Extension<>());
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * The stack shown for {@code displayed} in a recipe slot: a charged tracked stack
     * is swapped for the first uncharged alternative of the slot, if there is one.
     */
    public static ItemStack recipeStack(IRecipeSlotView view, ItemStack displayed) {
        // Untracked or uncharged stacks pass through; for a charged battery in a slot that also
        // cycles an empty one, the empty one is returned. The displayed stack is kept when all
        // alternatives are charged.
        if (!ITEMS.contains(displayed.getItem()) || !isCharged(displayed)) {
            return displayed;
        }
        for (ItemStack candidate : view.getItemStacks().toList()) {
            if (!isCharged(candidate)) {
                return candidate;
            }
        }
        return displayed;
    }

    @Nullable
    private static ItemStack chargedVariant(ItemStack stack) {
        // Null also for charged stacks, so a slot never gets a second charged copy of a stack that
        // is already charged.
        if (!ITEMS.contains(stack.getItem()) || isCharged(stack)) {
            return null;
        }
        if (!listed && ingredients != null) {
            listed = true;
            for (ItemStack listedStack : ingredients.getAllItemStacks()) {
                if (ITEMS.contains(listedStack.getItem()) && isCharged(listedStack)) {
                    // putIfAbsent keeps the first charged stack listed for each item; later ones
                    // are ignored.
                    VARIANTS.putIfAbsent(listedStack.getItem(), listedStack);
                }
            }
        }
        ItemStack variant = VARIANTS.get(stack.getItem());
        if (variant != null) {
            // The count is carried over, so an ingredient of 2 batteries gets a charged variant of
            // 2.
            return variant.copyWithCount(stack.getCount());
        }
        // Used when the ingredient list holds no charged stack for this item.
        if (stack.getItem() instanceof IBatteryItem) {
            ItemStack full = stack.copy();
            IItemAPI items = MioIcifAPI.instance().getItemAPI();
            items.setBatteryEnergy(full, items.getBatteryCapacity(full));
            // The copy is only kept if filling it actually made it charged; with a capacity of 0
            // it stays uncharged and null is returned.
            if (isCharged(full)) {
                return full;
            }
        }
        return null;
    }

    static final class Extension<R extends CraftingRecipe> implements ICraftingCategoryExtension<R> {
        @Override
        public boolean isHandled(RecipeHolder<R> recipe) {
            // Special recipes are left to JEI's own handling.
            if (recipe.value().isSpecial()) {
                return false;
            }
            // A recipe is handled when any alternative of any ingredient is a tracked item.
            for (Ingredient ingredient : recipe.value().getIngredients()) {
                for (ItemStack stack : ingredient.getItems()) {
                    if (ITEMS.contains(stack.getItem())) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void setRecipe(RecipeHolder<R> recipe, IRecipeLayoutBuilder builder, ICraftingGridHelper grid, IFocusGroup focuses) {
            R value = recipe.value();
            List<List<ItemStack>> inputs = new ArrayList<>();
            for (Ingredient ingredient : value.getIngredients()) {
                ItemStack[] items = ingredient.getItems();
                // Each slot cycles the recipe's own alternatives first, then the charged variants
                // in the same order.
                List<ItemStack> shown = new ArrayList<>(Arrays.asList(items));
                for (ItemStack stack : items) {
                    ItemStack charged = chargedVariant(stack);
                    if (charged != null) {
                        shown.add(charged);
                    }
                }
                inputs.add(shown);
            }
            ClientLevel level = Minecraft.getInstance().level;
            // Without a client level there is no registry access to build the result, so an empty
            // output is shown.
            grid.createAndSetOutputs(builder, List.of(level == null ? ItemStack.EMPTY : value.getResultItem(level.registryAccess())));
            // Shaped recipes give their grid size; shapeless ones pass 0 for both width and
            // height.
            grid.createAndSetInputs(builder, inputs, getWidth(recipe), getHeight(recipe));
        }

        @Override
        public int getWidth(RecipeHolder<R> recipe) {
            return recipe.value() instanceof ShapedRecipe shaped ? shaped.getWidth() : 0;
        }

        @Override
        public int getHeight(RecipeHolder<R> recipe) {
            return recipe.value() instanceof ShapedRecipe shaped ? shaped.getHeight() : 0;
        }
    }
}
