// Stand-in for JEI's runtime: calls every plugin's hooks in JEI's order (after JEI's own crafting page) and keeps what they register: categories, recipes, catalysts, subtypes, crafting extensions, transfer handlers. It lays a recipe out into a RecipeLayout and, for a transfer, moves items in the server's menu as JEI's packet would.
package mezz.jei.library.runtime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.ICraftingGridHelper;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.subtypes.IIngredientSubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.category.extensions.vanilla.crafting.ICraftingCategoryExtension;
import mezz.jei.api.recipe.category.extensions.vanilla.crafting.IExtendableCraftingRecipeCategory;
import mezz.jei.api.recipe.transfer.IRecipeTransferInfo;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.registration.IVanillaCategoryExtensionRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.library.gui.RecipeLayout;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.ItemLike;

public final class JeiRuntime implements IJeiHelpers, IGuiHelper, IIngredientManager, mezz.jei.api.runtime.IJeiRuntime {
    private static JeiRuntime current;
    private mezz.jei.api.recipe.IFocus<?> shown;

    /** The focus JEI's recipe page was last opened for, or null. */
    public mezz.jei.api.recipe.IFocus<?> shown() { return shown; }
    /**
     * Showing a focus only records it for shown(), whereas JEI opens its recipes screen for that
     * focus.
     */
    @Override public mezz.jei.api.runtime.IRecipesGui getRecipesGui() { return focus -> shown = focus; }
    @Override public IJeiHelpers getJeiHelpers() { return this; }
    @Override public mezz.jei.api.recipe.IFocusFactory getFocusFactory() {
        return new mezz.jei.api.recipe.IFocusFactory() {
            @Override public <V> mezz.jei.api.recipe.IFocus<V> createFocus(RecipeIngredientRole role, mezz.jei.api.ingredients.IIngredientType<V> type, V ingredient) {
                return new mezz.jei.api.recipe.IFocus<>() {
                    @Override public RecipeIngredientRole getRole() { return role; }
                    @Override public V getValue() { return ingredient; }
                };
            }
        };
    }

    private final Map<ResourceLocation, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final Map<ResourceLocation, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<ResourceLocation, List<ItemStack>> catalysts = new LinkedHashMap<>();
    private final Map<Item, IIngredientSubtypeInterpreter<ItemStack>> subtypes = new LinkedHashMap<>();
    private final Map<Class<?>, ICraftingCategoryExtension<?>> craftingExtensions = new LinkedHashMap<>();
    private final List<IRecipeTransferInfo<?, ?>> transfers = new ArrayList<>();

    /** The last started runtime; null before the client first received recipes. */
    public static JeiRuntime get() { return current; }

    public static JeiRuntime start(List<IModPlugin> plugins) {
        JeiRuntime jei = new JeiRuntime();
        CraftingCategory crafting = jei.new CraftingCategory();
        // JEI also names the crafting table as the catalyst of its crafting page; here no catalyst
        // is registered for it.
        jei.categories.put(RecipeTypes.CRAFTING.getUid(), crafting);
        var level = Minecraft.getInstance().level;
        if (level != null) {
            // Every crafting recipe the client knows is added, whereas JEI leaves out special
            // recipes and ones it cannot display.
            List<Object> list = new ArrayList<>(level.getRecipeManager().getAllRecipesFor(net.minecraft.world.item.crafting.RecipeType.CRAFTING));
            jei.recipes.put(RecipeTypes.CRAFTING.getUid(), list);
        }
        // Only these plugin hooks are called; JEI also calls others, such as registerIngredients,
        // registerGuiHandlers and registerAdvanced, which get no call here.
        for (IModPlugin p : plugins) p.registerItemSubtypes((item, interpreter) -> {
            if (jei.subtypes.putIfAbsent(item, interpreter) != null) throw new IllegalArgumentException("Subtype interpreter already registered for " + item);
        });
        for (IModPlugin p : plugins) p.registerCategories(new IRecipeCategoryRegistration() {
            @Override public void addRecipeCategories(IRecipeCategory<?>... added) {
                for (IRecipeCategory<?> c : added) {
                    if (jei.categories.putIfAbsent(c.getRecipeType().getUid(), c) != null)
                        throw new IllegalArgumentException("Duplicate recipe category " + c.getRecipeType().getUid());
                }
            }
            @Override public IJeiHelpers getJeiHelpers() { return jei; }
        });
        for (IModPlugin p : plugins) p.registerVanillaCategoryExtensions(new IVanillaCategoryExtensionRegistration() {
            @Override public IExtendableCraftingRecipeCategory getCraftingCategory() { return crafting; }
            @Override public IJeiHelpers getJeiHelpers() { return jei; }
        });
        for (IModPlugin p : plugins) p.registerRecipes(new IRecipeRegistration() {
            @Override public <T> void addRecipes(RecipeType<T> type, List<T> added) {
                if (!jei.categories.containsKey(type.getUid())) throw new IllegalStateException("No category for " + type.getUid());
                jei.recipes.computeIfAbsent(type.getUid(), k -> new ArrayList<>()).addAll(added);
            }
            @Override public IJeiHelpers getJeiHelpers() { return jei; }
        });
        for (IModPlugin p : plugins) p.registerRecipeTransferHandlers(new IRecipeTransferRegistration() {
            @Override public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferInfo<C, R> info) {
                jei.transfers.add(info);
            }
        });
        for (IModPlugin p : plugins) p.registerRecipeCatalysts((catalyst, types) -> {
            for (RecipeType<?> type : types) jei.catalysts.computeIfAbsent(type.getUid(), k -> new ArrayList<>()).add(new ItemStack(catalyst.asItem()));
        });
        current = jei;
        for (IModPlugin p : plugins) p.onRuntimeAvailable(jei);
        return jei;
    }

    // === what was registered ======

    public Collection<IRecipeCategory<?>> getCategories() { return categories.values(); }

    @SuppressWarnings("unchecked")
    public <T> IRecipeCategory<T> getCategory(RecipeType<T> type) { return (IRecipeCategory<T>) categories.get(type.getUid()); }

    @SuppressWarnings("unchecked")
    public <T> List<T> getRecipes(RecipeType<T> type) { return (List<T>) List.copyOf(recipes.getOrDefault(type.getUid(), List.of())); }

    public List<ItemStack> getCatalysts(RecipeType<?> type) { return List.copyOf(catalysts.getOrDefault(type.getUid(), List.of())); }

    public List<IRecipeTransferInfo<?, ?>> getTransferInfos() { return List.copyOf(transfers); }

    /** JEI's id of a stack: the item, then the subtype its interpreter gives, if any. Equal ids are one entry of the list (Ingredient) or one input to a recipe (Recipe). */
    public String getUid(ItemStack stack, UidContext context) {
        String id = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        IIngredientSubtypeInterpreter<ItemStack> interpreter = subtypes.get(stack.getItem());
        String subtype = interpreter == null ? "" : interpreter.apply(stack, context);
        return subtype.isEmpty() ? id : id + ":" + subtype;
    }

    // === helpers handed to plugins ======

    @Override public IGuiHelper getGuiHelper() { return this; }
    @Override public IIngredientManager getIngredientManager() { return this; }

    @Override
    public IDrawable createDrawableItemLike(ItemLike item) { return new ItemIcon(new ItemStack(item.asItem())); }

    /** A category's icon: the item it shows. */
    public record ItemIcon(ItemStack stack) implements IDrawable {
        @Override public int getWidth() { return 16; }
        @Override public int getHeight() { return 16; }
    }

    /** One stack of every registered item. */
    @Override
    public Collection<ItemStack> getAllItemStacks() {
        // One default stack per item, whereas JEI's list also holds the variant stacks the
        // creative tabs show, such as each potion.
        return BuiltInRegistries.ITEM.stream().filter(i -> i != Items.AIR).map(ItemStack::new).toList();
    }

    // === laying out and transferring ======

    /** What the recipe's category lays out: its slots, then its extras. */
    public <T> RecipeLayout layout(RecipeType<T> type, T recipe) {
        IRecipeCategory<T> category = getCategory(type);
        RecipeLayout layout = new RecipeLayout();
        category.setRecipe(layout, recipe, IFocusGroup.EMPTY);
        category.createRecipeExtras(layout, recipe, IFocusGroup.EMPTY);
        return layout;
    }

    /**
     * The "+" button on a recipe while the player's menu is open: the first transfer handler for the
     * menu and recipe type finds each input (by recipe id) in its inventory slots; if all are there,
     * the server's menu gets the recipe slots cleared into the inventory and one of each input put
     * in. Returns whether the items moved.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <R> boolean transfer(AbstractContainerMenu menu, RecipeType<R> type, R recipe) {
        IRecipeTransferInfo info = transfers.stream().filter(t -> t.getRecipeType().getUid().equals(type.getUid())
                && t.getContainerClass().isInstance(menu)).findFirst().orElse(null);
        if (info == null || !info.canHandle(menu, recipe)) return false;
        List<RecipeLayout.Slot> inputs = layout(type, recipe).slots(RecipeIngredientRole.INPUT);
        List<Slot> grid = info.getRecipeSlots(menu, recipe);
        List<Slot> inventory = info.getInventorySlots(menu, recipe);
        if (inputs.size() > grid.size()) return false;
        int[] left = inventory.stream().mapToInt(s -> s.getItem().getCount()).toArray();
        int[] source = new int[inputs.size()];
        for (int i = 0; i < inputs.size(); i++) {
            source[i] = -1;
            if (inputs.get(i).items.isEmpty()) continue;
            for (int s = 0; s < inventory.size() && source[i] < 0; s++) {
                ItemStack have = inventory.get(s).getItem();
                if (left[s] > 0 && inputs.get(i).items.stream().anyMatch(want -> getUid(want, UidContext.Recipe).equals(getUid(have, UidContext.Recipe)))) {
                    source[i] = s;
                    left[s]--;
                }
            }
            if (source[i] < 0) return false;
        }
        // Items are moved straight in the server player's menu, whereas JEI sends a packet for the
        // server to do the move.
        ServerPlayer player = Minecraft.getInstance().getServerPlayer();
        AbstractContainerMenu server = player.containerMenu;
        if (server.containerId != menu.containerId) return false;
        for (Slot slot : grid) {
            Slot target = server.getSlot(slot.index);
            if (target.hasItem() && !player.getInventory().add(target.getItem())) return false;
            target.set(ItemStack.EMPTY);
        }
        for (int i = 0; i < inputs.size(); i++) {
            if (source[i] < 0) continue;
            ItemStack one = server.getSlot(inventory.get(source[i]).index).remove(1);
            server.getSlot(grid.get(i).index).set(one);
        }
        server.broadcastChanges();
        return true;
    }

    /** JEI's own crafting page, which plugins extend per recipe class. */
    private final class CraftingCategory implements IRecipeCategory<RecipeHolder<CraftingRecipe>>, IExtendableCraftingRecipeCategory, ICraftingGridHelper {
        @Override public RecipeType<RecipeHolder<CraftingRecipe>> getRecipeType() { return RecipeTypes.CRAFTING; }
        @Override public Component getTitle() { return Component.translatable("gui.jei.category.craftingTable"); }
        /**
         * No icon is given, whereas JEI's crafting page shows a crafting table.
         */
        @Override public IDrawable getIcon() { return null; }
        @Override public int getWidth() { return 116; }
        @Override public int getHeight() { return 54; }

        @Override
        public <R extends CraftingRecipe> void addExtension(Class<? extends R> recipeClass, ICraftingCategoryExtension<R> extension) {
            if (craftingExtensions.putIfAbsent(recipeClass, extension) != null)
                throw new IllegalArgumentException("An extension is already registered for " + recipeClass);
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<CraftingRecipe> recipe, IFocusGroup focuses) {
            ICraftingCategoryExtension extension = null;
            for (Class<?> c = recipe.value().getClass(); c != null && extension == null; c = c.getSuperclass()) extension = craftingExtensions.get(c);
            if (extension != null && extension.isHandled(recipe)) {
                extension.setRecipe(recipe, builder, this, focuses);
                return;
            }
            List<List<ItemStack>> inputs = new ArrayList<>();
            for (Ingredient ingredient : recipe.value().getIngredients()) inputs.add(Arrays.asList(ingredient.getItems()));
            var level = Minecraft.getInstance().level;
            createAndSetOutputs(builder, List.of(level == null ? ItemStack.EMPTY : recipe.value().getResultItem(level.registryAccess())));
            boolean shaped = recipe.value() instanceof ShapedRecipe;
            createAndSetInputs(builder, inputs, shaped ? ((ShapedRecipe) recipe.value()).getWidth() : 0, shaped ? ((ShapedRecipe) recipe.value()).getHeight() : 0);
        }

        @Override
        public void createAndSetInputs(IRecipeLayoutBuilder builder, List<List<ItemStack>> inputs, int width, int height) {
            // Shapeless inputs always fill the 3x3 grid row by row, whereas JEI lays one input
            // into a 1x1 grid and two to four into a 2x2 grid.
            List<List<ItemStack>> grid = new ArrayList<>();
            for (int i = 0; i < 9; i++) grid.add(List.of());
            for (int k = 0; k < inputs.size() && k < 9; k++) {
                grid.set(width > 0 ? (k / width) * 3 + k % width : k, inputs.get(k));
            }
            for (int i = 0; i < 9; i++) builder.addSlot(RecipeIngredientRole.INPUT, (i % 3) * 18, (i / 3) * 18).addItemStacks(grid.get(i));
        }

        @Override
        public void createAndSetOutputs(IRecipeLayoutBuilder builder, List<ItemStack> outputs) {
            builder.addSlot(RecipeIngredientRole.OUTPUT, 94, 18).addItemStacks(outputs);
        }
    }
}
