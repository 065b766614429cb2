// Stand-in for NeoForge's FluidUtil: what fluid an item holds (a bucket holds 1000 mB of its fluid).
package net.neoforged.neoforge.fluids;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;

public final class FluidUtil {
    private FluidUtil() {}

    /**
     * Finds only filled buckets; NeoForge's asks the item's fluid handler capability.
     */
    public static Optional<FluidStack> getFluidContained(ItemStack stack) {
        if (stack.isEmpty()) return Optional.empty();
        for (Fluid fluid : BuiltInRegistries.FLUID) {
            if (fluid.isSource(fluid.defaultFluidState()) && fluid.getBucket() != Items.AIR && stack.is(fluid.getBucket()))
                return Optional.of(new FluidStack(fluid, 1000));
        }
        return Optional.empty();
    }
}
