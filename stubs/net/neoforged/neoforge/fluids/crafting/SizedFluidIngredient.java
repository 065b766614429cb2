// Stand-in for NeoForge's SizedFluidIngredient: a fluid ingredient with an amount. Flat JSON: {"fluid": id, "amount": mB}.
package net.neoforged.neoforge.fluids.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public record SizedFluidIngredient(FluidIngredient ingredient, int amount) {
    public static final Codec<SizedFluidIngredient> FLAT_CODEC = RecordCodecBuilder.create(i -> i.group(
            FluidIngredient.MAP_CODEC.forGetter(SizedFluidIngredient::ingredient),
            Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("amount", 1000).forGetter(SizedFluidIngredient::amount)
    ).apply(i, SizedFluidIngredient::new));

    /** The fluid ids, then the amount. */
    public static final StreamCodec<RegistryFriendlyByteBuf, SizedFluidIngredient> STREAM_CODEC = StreamCodec.of((buf, s) -> {
        // This stub writes the ingredient as the ids of its current fluid stacks, so the decoded
        // ingredient is a plain list of those fluids; NeoForge sends it through FluidIngredient's
        // own stream codec.
        FluidStack[] stacks = s.ingredient.getStacks();
        buf.writeVarInt(stacks.length);
        for (FluidStack stack : stacks) buf.writeUtf(BuiltInRegistries.FLUID.getKey(stack.getFluid()).toString());
        buf.writeVarInt(s.amount);
    }, buf -> {
        List<Fluid> fluids = new ArrayList<>();
        for (int n = buf.readVarInt(); n > 0; n--) fluids.add(BuiltInRegistries.FLUID.get(ResourceLocation.parse(buf.readUtf())));
        return new SizedFluidIngredient(FluidIngredient.of(fluids.toArray(Fluid[]::new)), buf.readVarInt());
    });

    /** Every fluid the ingredient accepts, at this amount. */
    public FluidStack[] getFluids() {
        return Arrays.stream(ingredient.getStacks()).map(f -> f.copyWithAmount(amount)).toArray(FluidStack[]::new);
    }

    public boolean test(FluidStack stack) { return ingredient.test(stack) && stack.getAmount() >= amount; }
}
