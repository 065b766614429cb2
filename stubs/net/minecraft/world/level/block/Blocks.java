// Stand-in for Minecraft's Blocks: the vanilla blocks the host needs (registered by Bootstrap).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = new Block(BlockBehaviour.Properties.of().noCollission().replaceable());
    public static final Block STONE = new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F));
    public static final LiquidBlock WATER = new LiquidBlock(net.minecraft.world.level.material.Fluids.WATER,
            BlockBehaviour.Properties.of().replaceable().noCollission().strength(100.0F));
    public static final Block REDSTONE_BLOCK = new PoweredBlock(BlockBehaviour.Properties.of().strength(5.0F, 6.0F));
    public static final Block BARREL = new BarrelBlock(BlockBehaviour.Properties.of().strength(2.5F));
    public static final Block ICE = new IceBlock(BlockBehaviour.Properties.of().strength(0.5F).friction(0.98F));
    public static final Block SNOW = new SnowLayerBlock(BlockBehaviour.Properties.of().strength(0.1F).replaceable());
    public static final LiquidBlock LAVA = new LiquidBlock(net.minecraft.world.level.material.Fluids.LAVA,
            BlockBehaviour.Properties.of().replaceable().noCollission().strength(100.0F));
    public static final Block DIRT = new Block(BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block FARMLAND = new FarmBlock(BlockBehaviour.Properties.of().strength(0.6F));
    /**
     * A plain Block here, where Minecraft uses DropExperienceBlock.
     */
    public static final Block IRON_ORE = new Block(BlockBehaviour.Properties.of().strength(3.0F, 3.0F));
    /**
     * A plain Block here, where Minecraft uses PowderSnowBlock with its sinking and freezing
     * behaviour.
     */
    public static final Block POWDER_SNOW = new Block(BlockBehaviour.Properties.of().strength(0.25F).noCollission());
}
