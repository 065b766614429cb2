// Stand-in for NeoForge's ItemCapability: a named item capability and the provider registered per item.
package net.neoforged.neoforge.capabilities;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A second provider for the same item replaces the first here, where NeoForge keeps each provider
 * and asks them in order.
 */
public final class ItemCapability<T, C> {
    private final ResourceLocation name;
    private final Map<Item, ICapabilityProvider<ItemStack, C, T>> providers = new IdentityHashMap<>();

    private ItemCapability(ResourceLocation name) { this.name = name; }

    public static <T> ItemCapability<T, Void> createVoid(ResourceLocation name, Class<T> type) {
        return new ItemCapability<>(name);
    }

    void register(Item item, ICapabilityProvider<ItemStack, C, T> provider) { providers.put(item, provider); }

    public T getCapability(ItemStack stack, C context) {
        ICapabilityProvider<ItemStack, C, T> provider = stack.isEmpty() ? null : providers.get(stack.getItem());
        return provider == null ? null : provider.getCapability(stack, context);
    }
}
