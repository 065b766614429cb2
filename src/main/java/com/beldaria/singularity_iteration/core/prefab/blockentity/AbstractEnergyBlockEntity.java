package com.beldaria.singularity_iteration.core.prefab.blockentity;

import com.beldaria.singularity_iteration.core.api.MioIcifAPI;
import com.beldaria.singularity_iteration.core.api.energy.EnergyPacketPolicy;
import com.beldaria.singularity_iteration.core.api.energy.IEnergyPacketSource;
import com.beldaria.singularity_iteration.core.api.energy.storage.CableTier;
import com.beldaria.singularity_iteration.core.api.item.IItemAPI;
import com.beldaria.singularity_iteration.core.runtime.energy.CustomEUEnergyStorage;
import com.beldaria.singularity_iteration.core.runtime.energy.IndependentSiEnergy;
import com.beldaria.singularity_iteration.core.runtime.energy.engine.EnergyAmount;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A block entity with an EU buffer on the SI energy network: it receives when it has an input
 * rate, and offers energy when it is a power source.
 */
public abstract class AbstractEnergyBlockEntity extends BlockEntity implements MenuProvider {
    protected final CustomEUEnergyStorage energyStorage;
    protected final CableTier tier;
    /** EU a tick this block offers as a power source; 0 when it is none. */
    private long powerSource;

    protected AbstractEnergyBlockEntity(BlockPos pos, BlockState state, BlockEntityType<?> type,
                                        long capacity, long maxReceive, long maxExtract, CableTier tier) {
        super(type, pos, state);
        this.energyStorage = new CustomEUEnergyStorage(capacity, maxReceive, maxExtract);
        this.tier = tier;
    }

    public CustomEUEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public CableTier getTier() {
        return tier;
    }

    /**
     * A negative rate is clamped to 0, so it turns the block off as a source rather than making it
     * draw.
     */
    protected void setAsPowerSource(long rate) {
        this.powerSource = Math.max(0L, rate);
    }

    /** EU a tick this block offers to the network. */
    public long getPowerOutput() {
        return powerSource;
    }

    /** The packet policy of this block as a source: its own, or packets of its output rate capped at its tier. */
    public EnergyPacketPolicy packetPolicy() {
        if (this instanceof IEnergyPacketSource source) {
            return source.getEnergyPacketPolicy();
        }
        // Packets are the tier's rating or the extract rate, whichever is smaller, and never under
        // 1 EU even when maxExtract is 0. For example, rating 32 and extract 128 give 32-EU
        // packets. The policy uses class 0 and does not require full packets.
        return new EnergyPacketPolicy(Math.max(1L, Math.min(tier.powerRating, energyStorage.getMaxExtract())), 0, false);
    }

    /** Moves up to one packet of the tier a tick from the buffer into a battery stack. */
    protected void chargeBattery(ItemStack battery) {
        IItemAPI items = MioIcifAPI.instance().getItemAPI();
        if (!items.isBattery(battery)) {
            return;
        }
        long stored = items.getBatteryStored(battery);
        // The charge is bounded by the battery's free room, the buffer and the tier's rating. For
        // example, room 500, buffer 100 and rating 32 give 32. A full battery or an empty buffer
        // gives 0 and changes nothing.
        long give = Math.min(Math.min(items.getBatteryCapacity(battery) - stored, energyStorage.getAmount()), tier.powerRating);
        if (give > 0) {
            items.setBatteryEnergy(battery, stored + give);
            energyStorage.scexDebit(EnergyAmount.of(give));
            setChanged();
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Called after super, so the block is loaded when IndependentSiEnergy hears of it.
        IndependentSiEnergy.changed(this);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Removal is reported too, after super has marked the block removed.
        IndependentSiEnergy.changed(this);
    }

    @Override
    public Component getDisplayName() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(getBlockState().getBlock());
        // The key follows the registry id, as in "block.<namespace>.<path>". A block with no key
        // falls back to "block.unknown".
        return Component.translatable(id == null ? "block.unknown" : "block." + id.getNamespace() + "." + id.getPath());
    }

    /** No menu unless a subclass opens one. */
    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return null;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only the amount is saved; capacity and rates come from the constructor. The key must
        // match the one loadAdditional reads.
        tag.putLong("energy", energyStorage.getAmount());
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without "energy" reads as 0.
        energyStorage.setEnergy(tag.getLong("energy"));
    }
}
