/*
 * Registers this block entity as a wire with DomainDistributor when it loads and unregisters it
 * when it is removed. It also keeps an optional disguise block, which is saved and read back by
 * its block registry id.
 */
package com.beldaria.singularity_iteration.common.blockentity;

import com.beldaria.singularity_iteration.common.registry.mio_icif_block_entities;
import com.beldaria.singularity_iteration.core.runtime.energy.engine.DomainDistributor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * 导线方块实体：向能量网络登记导线，保存伪装方块。
 */
public class mio_icif_wire extends BlockEntity {
    @Nullable
    private Block disguise;

    public mio_icif_wire(BlockPos pos, BlockState state) {
        super(mio_icif_block_entities.WIRE.get(), pos, state);
    }

    public boolean hasDisguise() {
        return disguise != null;
    }

    @Nullable
    public Block getDisguisedBlock() {
        return disguise;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Runs each time the block entity is loaded into a level, so the wire registers again
        // after every chunk load.
        DomainDistributor.wireJoined(level, worldPosition);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // wireLeft is only called when the block entity has a level, so an entity that was never
        // placed in one unregisters nothing.
        if (level != null) {
            DomainDistributor.wireLeft(level, worldPosition);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // No key is written when there is no disguise, so loadAdditional reads the missing key
        // back as null.
        if (disguise != null) {
            tag.putString("Disguise", String.valueOf(BuiltInRegistries.BLOCK.getKey(disguise)));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Every load resets the field from the tag, so a tag without Disguise clears any earlier
        // disguise. ResourceLocation.parse throws on a malformed id.
        disguise = tag.contains("Disguise") ? BuiltInRegistries.BLOCK.get(ResourceLocation.parse(tag.getString("Disguise"))) : null;
    }
}
