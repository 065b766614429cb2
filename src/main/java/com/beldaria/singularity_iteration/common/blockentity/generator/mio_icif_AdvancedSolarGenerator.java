/*
 * Solar panel block entity: each server tick picks day power, night power or nothing from sky
 * access and daytime, scales it with GeneratorOutput, adds what fits in the buffer and charges the
 * batteries in its slots. The advertised source rate is recomputed every tick from day power, and
 * liveOutput keeps the last tick's amount for isGenerating and getLiveOutput. The slot count comes
 * from the slot layout, which is built empty here.
 */
package com.beldaria.singularity_iteration.common.blockentity.generator;

import com.beldaria.singularity_iteration.common.energy.GeneratorOutput;
import com.beldaria.singularity_iteration.core.api.MioIcifAPI;
import com.beldaria.singularity_iteration.core.api.energy.storage.CableTier;
import com.beldaria.singularity_iteration.core.prefab.blockentity.AbstractEnergyBlockEntity;
import com.beldaria.singularity_iteration.core.prefab.inventory.SlotLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * 太阳能发电机基类：能看见天空时白天按日间功率、夜里按夜间功率发电（乘 GeneratorOutput 倍率），
 * 槽位里的电池由缓冲充电。
 */
public class mio_icif_AdvancedSolarGenerator extends AbstractEnergyBlockEntity {
    protected final int dayPower;
    protected final int nightPower;
    protected SlotLayout slotLayout = SlotLayout.builder().build();
    protected ItemStackHandler itemHandler = createItemHandler(slotLayout);
    /** EU generated in the last tick, after the multiplier. */
    private long liveOutput;

    public mio_icif_AdvancedSolarGenerator(BlockPos pos, BlockState state, int dayPower, int nightPower, long capacity,
                                           int tier, BlockEntityType<?> type) {
        // Transfer rate and cable tier both come from the clamped tier number.
        super(pos, state, type, capacity, 0L, cableTier(tier).powerRating, cableTier(tier));
        this.dayPower = dayPower;
        this.nightPower = nightPower;
        // Until the first tick, the advertised rate is the raw day power with no multiplier
        // applied.
        setAsPowerSource(dayPower);
    }

    /** Tier 1 is LV, 2 MV, 3 HV, 4 EV. */
    private static CableTier cableTier(int tier) {
        // Out-of-range tiers are clamped: 0 or less gives LV and 5 or more gives EV; tier 3 maps
        // to index 2.
        return CableTier.values()[Math.max(0, Math.min(CableTier.EV.ordinal(), tier - 1))];
    }

    /** One slot per layout entry; every slot takes batteries, which the panel charges. */
    protected ItemStackHandler createItemHandler(SlotLayout layout) {
        return new ItemStackHandler(layout.size()) {
            @Override
            protected void onContentsChanged(int slot) {
                setChanged();
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return MioIcifAPI.instance().getItemAPI().isBattery(stack);
            }
        };
    }

    public IItemHandler getItemHandler() {
        return itemHandler;
    }

    public boolean isGenerating() {
        return liveOutput > 0;
    }

    public long getLiveOutput() {
        return liveOutput;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, mio_icif_AdvancedSolarGenerator panel) {
        if (level.isClientSide()) {
            return;
        }
        // No sky above, no output; otherwise day or night power.
        int base = !level.canSeeSky(pos.above()) ? 0 : level.isDay() ? panel.dayPower : panel.nightPower;
        // The advertised rate always uses day power, so it stays the same at night and under
        // cover.
        panel.setAsPowerSource(GeneratorOutput.rate(panel, panel.dayPower));
        long room = panel.energyStorage.room().whole();
        long made = base > 0 ? GeneratorOutput.eu(panel, base) : 0L;
        // Production is capped at the free room, so a full buffer gives liveOutput 0 and
        // isGenerating() false.
        panel.liveOutput = panel.energyStorage.generateEnergyInternal(Math.min(made, room), false);
        panel.chargeItems();
        // The entity is marked changed only on ticks that produced energy.
        if (panel.liveOutput > 0) {
            panel.setChanged();
        }
    }

    /** Charges the batteries in the slots, in slot order. */
    private void chargeItems() {
        for (int slot = 0; slot < itemHandler.getSlots(); slot++) {
            chargeBattery(itemHandler.getStackInSlot(slot));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("inventory", itemHandler.serializeNBT(registries));
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        itemHandler.deserializeNBT(registries, tag.getCompound("inventory"));
    }
}
