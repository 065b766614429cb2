// Stand-in for Minecraft's Fluid: a kind of fluid, source or flowing, with the bucket that holds it.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;

public class Fluid {
    private final boolean source;
    private final Supplier<Item> bucket;
    private final FluidState defaultState = new FluidState(this);

    public Fluid(boolean source, Supplier<Item> bucket) {
        this.source = source;
        this.bucket = bucket;
    }

    public FluidState defaultFluidState() { return defaultState; }
    public boolean isSource(FluidState state) { return source; }
    public Item getBucket() { return bucket.get(); }

    @Override public String toString() {
        var id = net.minecraft.core.registries.BuiltInRegistries.FLUID.getKey(this);
        return id == null ? super.toString() : id.toString();
    }
}
