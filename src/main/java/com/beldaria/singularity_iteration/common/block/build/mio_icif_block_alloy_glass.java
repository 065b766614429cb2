/*
 * Alloy glass block with vanilla transparent-block behaviour and nothing added.
 */
package com.beldaria.singularity_iteration.common.block.build;

import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class mio_icif_block_alloy_glass extends TransparentBlock
{
    public mio_icif_block_alloy_glass(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
