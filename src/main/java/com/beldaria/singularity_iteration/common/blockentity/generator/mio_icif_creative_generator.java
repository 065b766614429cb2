/*
 * Turns a block entity into an adjustable creative energy source that keeps its buffer topped up
 * to a set per-tick rate, or empties it when switched off. On the server, each tick first measures
 * how much energy left the buffer since the last refill, then refills it and keeps the block's
 * ACTIVE state matching whether it is producing. The fields rate, enabled, refilledTo and lastSent
 * are shared by the tick, configure, the GUI data slots and NBT loading. configure and
 * loadAdditional both clamp the rate and resize the buffer and output limit to match it.
 */
package com.beldaria.singularity_iteration.common.blockentity.generator;

import com.beldaria.singularity_iteration.common.block.generator.mio_icif_block_creative_generator;
import com.beldaria.singularity_iteration.common.menu.generator.CreativeGeneratorMenu;
import com.beldaria.singularity_iteration.common.registry.mio_icif_block_entities;
import com.beldaria.singularity_iteration.core.api.energy.EnergyPacketPolicy;
import com.beldaria.singularity_iteration.core.api.energy.IEnergyPacketSource;
import com.beldaria.singularity_iteration.core.api.energy.IOverloadFreeEnergySource;
import com.beldaria.singularity_iteration.core.api.energy.storage.CableTier;
import com.beldaria.singularity_iteration.core.prefab.blockentity.AbstractEnergyBlockEntity;
import com.beldaria.singularity_iteration.core.runtime.energy.engine.EnergyAmount;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

/**
 * 创造能量发电机：每 tick 把自身缓冲补到当前设定速率（关闭时清零）。
 */
public class mio_icif_creative_generator extends AbstractEnergyBlockEntity
        implements IEnergyPacketSource, IOverloadFreeEnergySource {

    /** 发电速率上限（闭区上界）。 */
    public static final long MAX_RATE = 1_000_000_000_000L;

    /** 默认速率。 */
    public static final long DEFAULT_RATE = 8192L;

    /**
     * Kept within 0..MAX_RATE by the clamps in configure and loadAdditional.
     */
    private long rate = DEFAULT_RATE;
    private boolean enabled = true;
    /** 上一 tick 灌满缓冲后的能量，差值 = 上一 tick 实际推出量（用于 GUI 显示）。 */
    private long refilledTo;
    /**
     * Energy pulled out during the previous tick, shown in the GUI and never saved.
     */
    private long lastSent;

    public mio_icif_creative_generator(BlockPos pos, BlockState blockState) {
        super(pos, blockState,
                mio_icif_block_entities.CREATIVE_GENERATOR_ENTITY_TYPE.get(),
                DEFAULT_RATE, 0,
                DEFAULT_RATE, CableTier.MAX);
        // Capacity and extraction are both DEFAULT_RATE, so the buffer holds exactly one tick of
        // output.
        this.setAsPowerSource(DEFAULT_RATE);
    }

    public static void tick(Level level, BlockPos pos, BlockState blockState, mio_icif_creative_generator entity) {
        if (level.isClientSide()) {
            return;
        }
        // 上 tick 推走的量 = 上 tick 灌满后的能量 − 这 tick 灌满前的残余能量
        entity.lastSent = Math.max(0L, entity.refilledTo - entity.energyStorage.getAmount());
        entity.refill();
        boolean active = entity.enabled && entity.rate > 0;
        // The block is only rewritten when the property exists and differs, so a steady generator
        // causes no block update each tick. Flag 3 notifies neighbours and clients.
        if (blockState.hasProperty(mio_icif_block_creative_generator.ACTIVE)
                && blockState.getValue(mio_icif_block_creative_generator.ACTIVE) != active) {
            level.setBlock(pos, blockState.setValue(mio_icif_block_creative_generator.ACTIVE, active), 3);
        }
    }

    /** 把缓冲补到当前设定值（关闭时为 0），超出部分直接削掉；由网络控制时走 scexGenerateEnergy，否则内部生成。 */
    private void refill() {
        long target = enabled ? rate : 0L;
        long cur = energyStorage.getAmount();
        // The buffer holds more than the target after being disabled or slowed down, and the
        // excess is discarded.
        if (cur > target) {
            energyStorage.setEnergy(target);
        } else if (cur < target) {
            // With rate 8192 and 2000 stored, 6192 is added through whichever path matches who
            // controls the storage.
            if (energyStorage.scexNetworkControlled()) {
                energyStorage.scexGenerateEnergy(EnergyAmount.of(target - cur), false);
            } else {
                energyStorage.generateEnergyInternal(target - cur, false);
            }
        }
        // Becomes the baseline for the next tick's lastSent.
        refilledTo = energyStorage.getAmount();
    }

    public long rate() {
        return rate;
    }

    public boolean enabled() {
        return enabled;
    }

    public long lastSent() {
        return lastSent;
    }

    /** 应用一组新的速率与开关。速率 0（或关闭）=不发电。同时更新缓冲容量与输出上限，并立即补能。 */
    public void configure(long newRate, boolean newEnabled) {
        // A negative rate becomes 0, and anything above MAX_RATE becomes MAX_RATE.
        long clamped = Math.max(0L, Math.min(MAX_RATE, newRate));
        // An unchanged setting returns early, so the buffer and limits are left alone.
        if (clamped == rate && newEnabled == enabled) {
            return;
        }
        rate = clamped;
        enabled = newEnabled;
        // This floor of 1 keeps capacity and output non-zero even at rate 0, while refill still
        // targets 0.
        long beat = Math.max(1L, rate);
        energyStorage.setCapacity(beat);
        energyStorage.setMaxExtract(beat);
        this.setAsPowerSource(beat);
        // Refilling here also resets refilledTo, so the next tick measures from the new level.
        refill();
        setChanged();
    }

    @Override
    public EnergyPacketPolicy getEnergyPacketPolicy() {
        // Packet size follows the rate with the same floor of 1 used for capacity.
        return new EnergyPacketPolicy(Math.max(1L, rate), 1, true);
    }

    /** 不受过载影响。 */
    @Override
    public boolean ignoresOverload() {
        return true;
    }

    @Override
    public long getPowerOutput() {
        return enabled ? rate : 0L;
    }

    // ---- GUI 同步：速率与上 tick 推出量各拆成 4 个 16 位分块，开关占一位，读时用 join 拼接 ----

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            if (index < 4) {
                // Slots 0 to 3 hold rate in 16-bit chunks, lowest first. Rate 65537 gives 1 in
                // slot 0 and 1 in slot 1.
                return (int) ((rate >>> (16 * index)) & 0xFFFFL);
            }
            if (index == 4) {
                return enabled ? 1 : 0;
            }
            // Slots 5 to 8 hold lastSent the same way.
            return (int) ((lastSent >>> (16 * (index - 5))) & 0xFFFFL);
        }

        @Override
        public void set(int index, int value) {
            // 数值由服务端单向同步，客户端不回写。
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    /**
     * This covers 4 slots for rate, 1 for enabled and 4 for lastSent.
     */
    public static final int DATA_COUNT = 9;

    /** 把 {@link ContainerData} 里以 16 位分块传输的 long 拼回来。 */
    public static long join(ContainerData data, int base) {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            // The mask drops any sign bits before each chunk is shifted into place. Use base 0 for
            // rate and base 5 for lastSent.
            value |= ((long) (data.get(base + i) & 0xFFFF)) << (16 * i);
        }
        return value;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.mio_icif.generator.block_creative_generator");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new CreativeGeneratorMenu(containerId, inventory, this, data);
    }

    // ---- NBT 持久化 ----

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putLong("CreativeRate", rate);
        tag.putBoolean("CreativeEnabled", enabled);
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Without a saved rate, the constructor's defaults stay in effect.
        if (tag.contains("CreativeRate")) {
            rate = Math.max(0L, Math.min(MAX_RATE, tag.getLong("CreativeRate")));
            // A missing enabled flag reads as on.
            enabled = !tag.contains("CreativeEnabled") || tag.getBoolean("CreativeEnabled");
            // This mirrors configure but does not refill. refilledTo is 0 after loading, so the
            // first tick reports lastSent 0.
            long beat = Math.max(1L, rate);
            energyStorage.setCapacity(beat);
            energyStorage.setMaxExtract(beat);
            this.setAsPowerSource(beat);
        }
    }
}
