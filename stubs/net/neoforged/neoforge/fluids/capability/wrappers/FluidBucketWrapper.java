// Stand-in for NeoForge's FluidBucketWrapper: a bucket as a fluid container of exactly one bucket (1000 mB).
package net.neoforged.neoforge.fluids.capability.wrappers;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public class FluidBucketWrapper implements IFluidHandlerItem {
    public static final int BUCKET_VOLUME = 1000;
    protected ItemStack container;

    public FluidBucketWrapper(ItemStack container) { this.container = container; }

    @Override public ItemStack getContainer() { return container; }

    public FluidStack getFluid() {
        // A milk bucket is not a BucketItem, so it reads as empty here, while NeoForge's wrapper
        // reports milk when its milk fluid is enabled.
        return container.getItem() instanceof BucketItem bucket && container.getCount() == 1
                ? new FluidStack(bucket.content, BUCKET_VOLUME) : FluidStack.EMPTY;
    }

    @Override public int getTanks() { return 1; }
    @Override public FluidStack getFluidInTank(int tank) { return getFluid(); }
    @Override public int getTankCapacity(int tank) { return BUCKET_VOLUME; }
    @Override public boolean isFluidValid(int tank, FluidStack stack) { return stack.getFluid().getBucket() != Items.AIR; }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        if (container.getCount() != 1 || !container.is(Items.BUCKET) || resource.getAmount() < BUCKET_VOLUME
                || !isFluidValid(0, resource)) return 0;
        if (action.execute()) container = new ItemStack(resource.getFluid().getBucket());
        return BUCKET_VOLUME;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        FluidStack inside = getFluid();
        return !inside.isEmpty() && FluidStack.isSameFluidSameComponents(inside, resource) ? drain(resource.getAmount(), action) : FluidStack.EMPTY;
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        FluidStack inside = getFluid();
        if (inside.isEmpty() || maxDrain < BUCKET_VOLUME) return FluidStack.EMPTY;
        if (action.execute()) container = new ItemStack(Items.BUCKET);
        return inside;
    }

}
