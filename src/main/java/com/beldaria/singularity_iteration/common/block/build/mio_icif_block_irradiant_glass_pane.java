/*
 * Irradiant glass pane that inherits the iron-bars behaviour of linking to neighbouring panes and
 * walls.
 */
package com.beldaria.singularity_iteration.common.block.build;

import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class mio_icif_block_irradiant_glass_pane extends IronBarsBlock {
    public mio_icif_block_irradiant_glass_pane(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
