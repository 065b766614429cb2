/*
 * Base for generators that burn one fluid, which the subclass names through fuel(). Each server
 * tick empties the container in the fuel slot into the tank and puts the empty container in the
 * output slot, then works out the multiplied rate and advertises it. Fuel is burnt only when both
 * the fuel and the buffer's room cover a full tick. Generation uses an exact amount when the
 * network controls the storage and a rounded EU amount otherwise, and the battery slot is charged
 * every tick.
 */
package com.beldaria.singularity_iteration.common.blockentity.generator;

import com.beldaria.singularity_iteration.common.energy.GeneratorOutput;
import com.beldaria.singularity_iteration.common.util.FluidContainerSlots;
import com.beldaria.singularity_iteration.core.api.MioIcifAPI;
import com.beldaria.singularity_iteration.core.api.energy.storage.CableTier;
import com.beldaria.singularity_iteration.core.prefab.blockentity.AbstractEnergyBlockEntity;
import com.beldaria.singularity_iteration.core.runtime.energy.engine.EnergyAmount;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * 液体燃料发电机：燃料槽里的桶或单元倒进燃料罐，空容器放进输出槽；每 tick 烧掉固定量的燃料，
 * 按 GeneratorOutput 的倍率发电，并给电池槽里的电池充电。
 */
public abstract class mio_icif_fluid_fuel_generator extends AbstractEnergyBlockEntity {
    public static final int FUEL_SLOT = 0;
    public static final int EMPTY_SLOT = 1;
    public static final int BATTERY_SLOT = 2;

    protected final ItemStackHandler itemHandler = new ItemStackHandler(3) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return switch (slot) {
                // The fuel slot takes only containers holding this generator's fuel; the empty
                // slot falls to default and accepts no inserted item.
                case FUEL_SLOT -> FluidContainerSlots.holds(stack, fuel());
                case BATTERY_SLOT -> MioIcifAPI.instance().getItemAPI().isBattery(stack);
                default -> false;
            };
        }
    };
    protected final FluidTank fuelTank;
    /** EU a tick while burning, before the GeneratorOutput multiplier. */
    private final long euPerTick;
    /** mB of fuel burnt a tick. */
    private final int fuelPerTick;

    protected mio_icif_fluid_fuel_generator(BlockEntityType<?> type, BlockPos pos, BlockState state, long capacity,
                                            CableTier tier, int tankCapacity, long euPerTick, int fuelPerTick) {
        super(pos, state, type, capacity, 0L, tier.powerRating, tier);
        this.euPerTick = euPerTick;
        this.fuelPerTick = fuelPerTick;
        // The tank asks fuel() each time it checks a fill, so it accepts only the subclass's
        // fluid.
        this.fuelTank = new FluidTank(tankCapacity, fluid -> fluid.getFluid().isSame(fuel())) {
            @Override
            protected void onContentsChanged() {
                setChanged();
            }
        };
    }

    /** The only fluid this generator burns. */
    protected abstract Fluid fuel();

    public int getFuelAmount() {
        return fuelTank.getFluidAmount();
    }

    public int getFuelCapacity() {
        return fuelTank.getCapacity();
    }

    public static void tick(Level level, BlockPos pos, BlockState state, mio_icif_fluid_fuel_generator generator) {
        if (level.isClientSide()) {
            return;
        }
        generator.serverTick();
    }

    private void serverTick() {
        // Emptying comes first, so fuel poured in this tick can be burnt in the same tick.
        FluidContainerSlots.emptyInto(itemHandler, FUEL_SLOT, EMPTY_SLOT, fuelTank, fuel());
        long rate = GeneratorOutput.rate(this, euPerTick);
        setAsPowerSource(rate);
        // Fuel is only burnt while the buffer has room for a whole tick's output.
        if (rate > 0 && fuelTank.getFluidAmount() >= fuelPerTick && energyStorage.room().whole() >= rate) {
            fuelTank.drain(fuelPerTick, FluidTank.FluidAction.EXECUTE);
            // A network-controlled store gets the exact multiplied amount; otherwise the rounded
            // EU value from GeneratorOutput.eu is added.
            if (energyStorage.scexNetworkControlled()) {
                energyStorage.scexGenerateEnergy(GeneratorOutput.exact(this, EnergyAmount.of(euPerTick)), false);
            } else {
                energyStorage.generateEnergyInternal(GeneratorOutput.eu(this, euPerTick), false);
            }
            setChanged();
        }
        // Batteries are charged from the buffer whether or not fuel burnt this tick.
        chargeBattery(itemHandler.getStackInSlot(BATTERY_SLOT));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("inventory", itemHandler.serializeNBT(registries));
        tag.put("Fuel", fuelTank.writeToNBT(registries, new CompoundTag()));
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        itemHandler.deserializeNBT(registries, tag.getCompound("inventory"));
        fuelTank.readFromNBT(registries, tag.getCompound("Fuel"));
    }
}
