// Stand-in for NeoForge's DeferredItem: a deferred item entry.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class DeferredItem<I extends Item> extends DeferredHolder<Item, I> {
    DeferredItem(ResourceLocation id) { super(id); }

    public ItemStack toStack() { return new ItemStack(get()); }
}
