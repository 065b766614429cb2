// Stand-in for NeoForge's FluidIngredient: a test on fluids by kind. JSON: {"fluid": id}.
package net.neoforged.neoforge.fluids.crafting;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public final class FluidIngredient implements Predicate<FluidStack> {
    /**
     * Only a single "fluid" key is read, and only the first fluid is written back, so an
     * ingredient of several fluids keeps just one; NeoForge's codec also accepts tags and lists.
     */
    public static final MapCodec<FluidIngredient> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BuiltInRegistries.FLUID.byNameCodec().fieldOf("fluid").forGetter(f -> f.fluids.get(0))
    ).apply(i, FluidIngredient::of));

    private final List<Fluid> fluids;

    private FluidIngredient(List<Fluid> fluids) { this.fluids = fluids; }

    public static FluidIngredient of(Fluid... fluids) { return new FluidIngredient(List.of(fluids)); }

    @Override public boolean test(FluidStack stack) { return !stack.isEmpty() && fluids.contains(stack.getFluid()); }

    /** One stack per fluid, 1000 mB each. */
    public FluidStack[] getStacks() { return fluids.stream().map(f -> new FluidStack(f, 1000)).toArray(FluidStack[]::new); }

    @Override public boolean equals(Object o) { return o instanceof FluidIngredient f && f.fluids.equals(fluids); }
    @Override public int hashCode() { return fluids.hashCode(); }
    @Override public String toString() { return "FluidIngredient" + Arrays.toString(fluids.toArray()); }
}
