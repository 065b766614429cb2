// Stand-in for Minecraft's SnowLayerBlock: a layer of snow on the ground (one layer; the stand-in keeps no layer count).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class SnowLayerBlock extends Block {
    public SnowLayerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
