// Stand-in for NeoForge's CapabilityHooks: NeoForge's own providers for vanilla content (buckets, the barrel), registered before the mods'.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.fluids.capability.wrappers.FluidBucketWrapper;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

/**
 * Only the barrel's item handler and the buckets' fluid handlers are registered, while NeoForge
 * also covers chests, furnaces, hoppers, cauldrons and more.
 */
public final class CapabilityHooks {
    private CapabilityHooks() {}

    public static void registerVanillaProviders(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.BARREL, (barrel, side) -> new InvWrapper(barrel));
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BucketItem) event.registerItem(Capabilities.FluidHandler.ITEM, (stack, context) -> new FluidBucketWrapper(stack), item);
        }
    }
}
