// Stand-in for Minecraft's IronBarsBlock: bars and panes (their side connections are shape only).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class IronBarsBlock extends Block {
    public IronBarsBlock(BlockBehaviour.Properties properties) { super(properties); }
}
