// Stand-in for Minecraft's ItemStack: an item, a count and its data components (the item's defaults plus this stack's own).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.core.component.DataComponentType;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
        if (item != null) components.putAll(item.components);
    }

    public Item getItem() { return isEmpty() ? null : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { setCount(count - n); }
    public boolean isEmpty() { return item == null || count <= 0; }
    public boolean is(Item other) { return getItem() == other; }
    public int getMaxStackSize() { return isEmpty() ? 64 : item.getMaxStackSize(this); }
    public boolean isStackable() { return getMaxStackSize() > 1; }

    public ItemStack copy() { return copyWithCount(count); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack out = new ItemStack(item, n);
        out.components.clear();
        out.components.putAll(components);
        return out;
    }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v == null ? fallback : v;
    }
    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }
    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> op) {
        T next = op.apply(getOrDefault(type, fallback));
        set(type, next);
        return next;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || Objects.equals(a.components, b.components));
    }
    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    Map<DataComponentType<?>, Object> components() { return new HashMap<>(components); }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
