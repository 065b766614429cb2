// Stand-in for NeoForge's FluidStack: an amount of a fluid (mB), saved as its id and amount. JSON: {"id": fluid, "amount": mB}.
package net.neoforged.neoforge.fluids;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);

    /** Refuses the empty fluid and amounts below 1. */
    public static final Codec<FluidStack> CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.FLUID.byNameCodec().validate(f -> f == Fluids.EMPTY
                    ? DataResult.error(() -> "Fluid must not be minecraft:empty") : DataResult.success(f)).fieldOf("id").forGetter(FluidStack::getFluid),
            Codec.intRange(1, Integer.MAX_VALUE).fieldOf("amount").forGetter(FluidStack::getAmount)
    ).apply(i, FluidStack::new));

    /** The amount as a var-int, then the fluid id when the amount is above zero. */
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> STREAM_CODEC = StreamCodec.of((buf, stack) -> {
        buf.writeVarInt(stack.getAmount());
        // The id is sent as text with no data components, where NeoForge sends the fluid's
        // registry holder and its component patch.
        if (!stack.isEmpty()) buf.writeUtf(BuiltInRegistries.FLUID.getKey(stack.getFluid()).toString());
    }, buf -> {
        int amount = buf.readVarInt();
        return amount <= 0 ? EMPTY : new FluidStack(BuiltInRegistries.FLUID.get(ResourceLocation.parse(buf.readUtf())), amount);
    });

    private final Fluid fluid;
    private int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public Fluid getFluid() { return isEmpty() ? Fluids.EMPTY : fluid; }
    public int getAmount() { return isEmpty() ? 0 : amount; }
    public void setAmount(int amount) { if (this != EMPTY) this.amount = amount; }
    public void grow(int n) { setAmount(amount + n); }
    public void shrink(int n) { setAmount(amount - n); }
    public boolean isEmpty() { return fluid == Fluids.EMPTY || amount <= 0; }
    public boolean is(Fluid other) { return getFluid() == other; }

    public FluidStack copy() { return copyWithAmount(amount); }
    public FluidStack copyWithAmount(int n) { return isEmpty() ? EMPTY : new FluidStack(fluid, n); }

    public static boolean isSameFluid(FluidStack a, FluidStack b) { return a.getFluid() == b.getFluid(); }
    /** Fluid stacks of the stand-in carry no data components, so the fluid decides. */
    public static boolean isSameFluidSameComponents(FluidStack a, FluidStack b) { return isSameFluid(a, b); }

    /**
     * An empty stack is still written here, with its raw fluid and amount, where NeoForge's save
     * throws on an empty stack.
     */
    public Tag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(BuiltInRegistries.FLUID.getKey(fluid)));
        tag.putInt("amount", amount);
        return tag;
    }

    /** EMPTY for a tag naming no known fluid. */
    public static FluidStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        Fluid fluid = id == null ? null : BuiltInRegistries.FLUID.get(id);
        return fluid == null ? EMPTY : new FluidStack(fluid, tag.getInt("amount"));
    }

    @Override public String toString() { return getAmount() + " mB " + getFluid(); }
}
