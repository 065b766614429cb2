package com.beldaria.singularity_iteration.core.runtime.processing;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * A machine's recipe lookup that tries the recipe it found last before searching all recipes of
 * its type, since a machine mostly processes the same input again.
 *
 * @param <I> The input the machine matches with
 * @param <T> The recipe class of the type
 */
public final class RecipeLookupCache<I extends RecipeInput, T extends Recipe<I>> {
    private final Supplier<RecipeType<T>> type;
    /**
     * This is replaced only by a successful search, so a miss keeps it for the next lookup.
     */
    private RecipeHolder<T> last;

    /** The type is read on each lookup, so a registry holder may be passed before it is bound. */
    public RecipeLookupCache(Supplier<RecipeType<T>> type) {
        // The supplier is not called here, only in find.
        this.type = type;
    }

    public static <I extends RecipeInput, T extends Recipe<I>> RecipeLookupCache<I, T> of(RecipeType<T> type) {
        return new RecipeLookupCache<>(() -> type);
    }

    /** The matching recipe, if any; empty for a null level or an input no recipe takes. */
    public Optional<RecipeHolder<T>> find(Level level, I input) {
        if (level == null) return Optional.empty();
        RecipeManager recipes = level.getRecipeManager();
        // The last hit is reused only while the manager still holds that very holder, so a data
        // reload, which makes new holders, always falls back to a full search.
        if (last != null && recipes.byKey(last.id()).orElse(null) == last && last.value().matches(input, level)) {
            return Optional.of(last);
        }
        // The supplier is read here on every search, not once at construction.
        Optional<RecipeHolder<T>> found = recipes.getRecipeFor(type.get(), input, level);
        // A miss leaves the last hit in place, so a machine briefly given other input still finds
        // its old recipe first.
        found.ifPresent(holder -> last = holder);
        return found;
    }
}
