// Stand-in for Minecraft's IceBlock: ice (the stand-in has no light, so it only melts when something melts it).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Breaking it leaves no water here, unlike Minecraft's ice.
 */
public class IceBlock extends Block {
    public IceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
