/*
 * Recipe ingredient that matches one lathe item only when its current five-position state equals a
 * fixed array. The codec reads the item by registry name and the state as a list of five ints,
 * converting to and from the int array held here. test and getItems both use that array, and
 * equals and hashCode compare it by content, so separately decoded ingredients with the same data
 * are equal.
 */
package com.beldaria.singularity_iteration.common.recipe;

import com.beldaria.singularity_iteration.common.item.lathe.LatheTurningBlanksItem;
import com.beldaria.singularity_iteration.core.api.item.ILatheItem;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;
import net.neoforged.neoforge.common.crafting.IngredientType;

/**
 * 按车床状态匹配的配方输入。
 *
 * <p>以物品加一份五格状态描述输入；物品相同且当前状态逐格相等才算匹配。
 */
public class LatheStateIngredient implements ICustomIngredient {

    /**
     * Rejects any list that is not exactly five long at decode time; for example [1,2,3,4] fails
     * with an error that names the list.
     */
    private static final Codec<List<Integer>> STATE_CODEC = Codec.INT.listOf().validate(state ->
            state.size() == 5
                    ? DataResult.success(state)
                    : DataResult.error(() -> "A lathe state has 5 positions: " + state));

    public static final MapCodec<LatheStateIngredient> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(i -> i.item),
            STATE_CODEC.fieldOf("state").forGetter(i -> Arrays.stream(i.state).boxed().toList())
    ).apply(instance, (item, state) -> new LatheStateIngredient(item,
            state.stream().mapToInt(Integer::intValue).toArray())));

    public static final IngredientType<LatheStateIngredient> TYPE = new IngredientType<>(CODEC);

    private final Item item;
    private final int[] state;

    public LatheStateIngredient(Item item, int[] state) {
        this.item = item;
        // Cloned so a caller that changes its array afterwards cannot change what this ingredient
        // matches.
        this.state = state.clone();
    }

    @Override
    public boolean test(ItemStack stack) {
        // Empty and wrong-item stacks are rejected first, and an item that is not an ILatheItem
        // never matches even when the stack is that item.
        return !stack.isEmpty()
                && stack.is(item)
                && item instanceof ILatheItem lathe
                && Arrays.equals(lathe.getCurrentState(stack), state);
    }

    /** 配方书展示：处于该状态的物品。 */
    @Override
    public Stream<ItemStack> getItems() {
        // The display stack is built from a fresh stack of the item set to the required state.
        return Stream.of(LatheTurningBlanksItem.getStackForState(new ItemStack(item), state));
    }

    @Override
    public boolean isSimple() {
        return false;
    }

    @Override
    public IngredientType<?> getType() {
        return TYPE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LatheStateIngredient that)) return false;
        // Items are compared by reference and states by content.
        return item == that.item && Arrays.equals(state, that.state);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: an identity hash for the item, which equals compares by
        // reference, plus a content hash for the state.
        return 31 * System.identityHashCode(item) + Arrays.hashCode(state);
    }
}
