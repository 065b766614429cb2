// Stand-in for Minecraft's BucketItem: a bucket holding one fluid (the empty bucket holds none).
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    public final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    /**
     * A full bucket used on a block pours its fluid: into the block when it is a liquid container that takes it,
     * else into the space in front of the clicked face when that can be replaced; the player keeps an empty
     * bucket unless in creative. (The stand-in's empty bucket picks nothing up.)
     */
    @Override
    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        if (content == net.minecraft.world.level.material.Fluids.EMPTY) return net.minecraft.world.InteractionResult.PASS;
        var level = context.getLevel();
        var player = context.getPlayer();
        var pos = context.getClickedPos();
        var state = level.getBlockState(pos);
        boolean container = state.getBlock() instanceof net.minecraft.world.level.block.LiquidBlockContainer c
                && c.canPlaceLiquid(player, level, pos, state, content);
        if (!container) {
            pos = pos.relative(context.getClickedFace());
            state = level.getBlockState(pos);
            container = state.getBlock() instanceof net.minecraft.world.level.block.LiquidBlockContainer c
                    && c.canPlaceLiquid(player, level, pos, state, content);
            if (!container && !state.canBeReplaced()) return net.minecraft.world.InteractionResult.FAIL;
        }
        if (!level.isClientSide) {
            if (container) ((net.minecraft.world.level.block.LiquidBlockContainer) state.getBlock()).placeLiquid(level, pos, state, content.defaultFluidState());
            else level.setBlock(pos, content.defaultFluidState().createLegacyBlock(), 11);
            if (player != null && !player.getAbilities().instabuild) player.setItemInHand(context.getHand(), new ItemStack(Items.BUCKET));
        }
        return net.minecraft.world.InteractionResult.sidedSuccess(level.isClientSide);
    }
}
