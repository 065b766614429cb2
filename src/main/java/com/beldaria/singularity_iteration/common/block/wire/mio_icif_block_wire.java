/*
 * Block for a wire that keeps a cable tier and a per-block loss, fixed at construction, and gives
 * each placed wire a mio_icif_wire block entity. Two boolean state properties, disguised and
 * foamlogged, are declared in the state definition and start false in the default state.
 */
package com.beldaria.singularity_iteration.common.block.wire;

import com.beldaria.singularity_iteration.common.blockentity.mio_icif_wire;
import com.beldaria.singularity_iteration.core.api.energy.storage.CableTier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * 导线：连接的导线组成能量网络的一个域；每格导线按其线损（毫 EU/包）损耗经过的能量。
 */
public class mio_icif_block_wire extends Block implements EntityBlock {
    /** 导线被伪装成另一方块。 */
    public static final BooleanProperty DISGUISED = BooleanProperty.create("disguised");
    /** 导线被建筑泡沫包裹。 */
    public static final BooleanProperty FOAMLOGGED = BooleanProperty.create("foamlogged");

    private final CableTier tier;
    private final long lossMilli;

    public mio_icif_block_wire(BlockBehaviour.Properties properties, CableTier tier, long lossMilli) {
        super(properties);
        this.tier = tier;
        this.lossMilli = lossMilli;
        // Both properties exist here because the Block constructor has already built the state
        // definition through createBlockStateDefinition; setting a property that was never added
        // there would throw.
        registerDefaultState(stateDefinition.any().setValue(DISGUISED, false).setValue(FOAMLOGGED, false));
    }

    public CableTier tier() {
        return tier;
    }

    /** Line loss of one block of this wire, in milli-EU per packet. */
    public long lossMilli() {
        return lossMilli;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(DISGUISED, FOAMLOGGED);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The block entity gets only position and state; tier and loss stay on the block and are
        // read through tier() and lossMilli().
        return new mio_icif_wire(pos, state);
    }
}
