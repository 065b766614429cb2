package com.beldaria.singularity_iteration.common.blockentity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * One conversion a machine performs: its fluid and item inputs (each input a
 * list of alternatives), its outputs, note lines and duration in ticks.
 *
 * <p>{@link #machine()} is the primary machine icon, and {@link #machines()}
 * is the full set of machines that perform this recipe (the primary first).
 * Build instances with {@link #of}.</p>
 */
public record MachineConversion(List<ItemLike> machines,
                                List<List<FluidStack>> fluidInputs,
                                List<List<ItemStack>> itemInputs,
                                List<FluidStack> fluidOutputs,
                                List<ItemStack> itemOutputs,
                                List<Component> notes, int ticks) {

    /**
     * Primary machine icon.
     */
    public ItemLike machine() {
        // The builder always adds the primary machine first, so the list is never empty and index
        // 0 is the primary.
        return machines.get(0);
    }

    /**
     * Start building a conversion. Additional machines that run the same
     * recipe are passed as {@code alsoIn}.
     */
    public static Builder of(ItemLike machine, ItemLike... alsoIn) {
        return new Builder(machine, alsoIn);
    }

    /** Compact numeric format: thousands separators, up to two decimals (no trailing zeros). */
    public static String number(double n) {
        // Example: 1234.5 formats as "1,234.50", then the trailing zero is stripped to "1,234.5";
        // 3.0 becomes "3.00" and then "3". The regex also drops the dot when every decimal is
        // zero. Locale.ROOT keeps the separators fixed whatever the user's locale.
        return String.format(java.util.Locale.ROOT, "%,.2f", n).replaceAll("\\.?0+$", "");
    }

    /** Format a tick duration as seconds (20 ticks == 1 s). */
    public static String seconds(int ticks) {
        // Example: 30 ticks gives 1.5, shown as "1.5 s"; 200 ticks gives "10 s".
        return number(ticks / 20.0) + " s";
    }

    /** Format a 0..1 chance as a percentage. */
    public static String percent(double chance) {
        // Example: 0.125 gives 12.5, shown as "12.5%". Values outside 0..1 are not clamped.
        return number(chance * 100.0) + "%";
    }

    public static final class Builder {
        private final List<ItemLike> machines = new ArrayList<>();
        private final List<List<FluidStack>> fluidInputs = new ArrayList<>();
        private final List<List<ItemStack>> itemInputs = new ArrayList<>();
        private final List<FluidStack> fluidOutputs = new ArrayList<>();
        private final List<ItemStack> itemOutputs = new ArrayList<>();
        private final List<Component> notes = new ArrayList<>();
        private int ticks;

        private Builder(ItemLike machine, ItemLike... alsoIn) {
            machines.add(machine);
            machines.addAll(Arrays.asList(alsoIn));
        }

        /** Add one fluid input of {@code amount} mB that accepts any of the given fluids. */
        public Builder fluidIn(int amount, Fluid... fluids) {
            // Each call adds one input slot whose alternatives all share the same amount. Calling
            // it with no fluids adds an empty alternative list.
            fluidInputs.add(Arrays.stream(fluids).map(f -> new FluidStack(f, amount)).toList());
            return this;
        }

        public Builder itemIn(ItemStack... stacks) {
            // List.of rejects null stacks, so a null argument throws here rather than at build
            // time.
            itemInputs.add(List.of(stacks));
            return this;
        }

        public Builder fluidOut(Fluid fluid, int amount) {
            fluidOutputs.add(new FluidStack(fluid, amount));
            return this;
        }

        public Builder itemOut(ItemStack stack) {
            itemOutputs.add(stack);
            return this;
        }

        public Builder time(int ticks) {
            this.ticks = ticks;
            return this;
        }

        /**
         * Add a translatable note line. Numeric args are formatted via
         * {@link #number} (up to two decimals, thousands separators).
         */
        public Builder note(String key, Object... args) {
            // Only Number arguments are preformatted, so the translation receives a string such as
            // "1,000" instead of the raw value. Components and other arguments pass through
            // unchanged.
            Object[] shown = Arrays.stream(args)
                    .map(a -> a instanceof Number n ? number(n.doubleValue()) : a)
                    .toArray();
            notes.add(Component.translatable(key, shown));
            return this;
        }

        public MachineConversion build() {
            // Copies make the record's lists immutable and detach them from the builder, so
            // reusing or further changing the builder does not alter conversions already built. A
            // time that was never set stays at 0.
            return new MachineConversion(List.copyOf(machines), List.copyOf(fluidInputs),
                    List.copyOf(itemInputs), List.copyOf(fluidOutputs), List.copyOf(itemOutputs),
                    List.copyOf(notes), ticks);
        }
    }
}
