// Stand-in for Minecraft's Item: a kind of item with its stack size, default components, name and tooltip image.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.level.block.Block;

public class Item implements net.minecraft.world.level.ItemLike {
    static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    public static class Properties {
        int maxStackSize = 64;
        final Map<DataComponentType<?>, Object> components = new HashMap<>();

        public Properties stacksTo(int size) {
            maxStackSize = size;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }
    }

    private final int maxStackSize;
    final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.components = Map.copyOf(properties.components);
    }

    public static Item byBlock(Block block) { return BY_BLOCK.get(block); }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    public int getMaxStackSize(ItemStack stack) { return maxStackSize; }

    @Override public Item asItem() { return this; }

    /** item.<namespace>.<path with dots>, as the registry id gives it. */
    public String getDescriptionId() {
        var id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public net.minecraft.network.chat.Component getDescription() { return net.minecraft.network.chat.Component.translatable(getDescriptionId()); }

    public net.minecraft.network.chat.Component getName(ItemStack stack) { return getDescription(); }

    /** The picture a tooltip shows besides its text; none by default. */
    public java.util.Optional<net.minecraft.world.inventory.tooltip.TooltipComponent> getTooltipImage(ItemStack stack) {
        return java.util.Optional.empty();
    }

    @Override public String toString() {
        var id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(this);
        return id == null ? super.toString() : id.toString();
    }
}
