/*
 * Bronze block: a plain solid block using only the properties it is given.
 */
package com.beldaria.singularity_iteration.common.block.build;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class mio_icif_block_bronze extends Block {

    public mio_icif_block_bronze(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
