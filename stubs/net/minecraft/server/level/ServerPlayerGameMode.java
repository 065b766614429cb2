// Stand-in for Minecraft's ServerPlayerGameMode: a player's use of an item (on a block or in the air) and breaking of a block, as the server handles them, and the player's game mode, which a command changes.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    private net.minecraft.world.level.GameType gameModeForPlayer = net.minecraft.world.level.GameType.SURVIVAL;

    public net.minecraft.world.level.GameType getGameModeForPlayer() { return gameModeForPlayer; }

    /** Whether the mode changed. */
    public boolean changeGameModeForPlayer(net.minecraft.world.level.GameType type) {
        if (type == gameModeForPlayer) return false;
        gameModeForPlayer = type;
        return true;
    }

    /**
     * The block's use with the held item runs first, then (when it passes to the default, with the main hand) its
     * use without one; when those pass, the held item is used on the block.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        // Unlike Minecraft's useItemOn, this stub has no spectator, item cooldown or
        // sneaking-with-items check.
        ItemStack held = player.getItemInHand(hand);
        net.minecraft.world.ItemInteractionResult withItem = held.isEmpty()
                ? net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                : level.getBlockState(hit.getBlockPos()).useItemOn(held, level, player, hand, hit);
        if (withItem.consumesAction()) return withItem.result();
        if (withItem == net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
            InteractionResult r = level.getBlockState(hit.getBlockPos()).useWithoutItem(level, player, hit);
            if (r.consumesAction()) return r;
        }
        if (player.getItemInHand(hand).isEmpty()) return InteractionResult.PASS;
        return player.getItemInHand(hand).useOn(new UseOnContext(player, hand, hit));
    }

    /** Right-click in the air: the item's use, whose resulting stack goes back into the hand; an item on cooldown does nothing. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = stack.use(level, player, hand);
        player.setItemInHand(hand, result.getObject());
        return result.getResult();
    }

    /**
     * The player breaks the block: the block hears of it, the block is removed (its removal hooks run), and a
     * player not in creative gets the block's drops through playerDestroy with the removed block entity.
     */
    public boolean destroyBlock(ServerPlayer player, BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        state = state.getBlock().playerWillDestroy(level, pos, state, player);
        if (!level.removeBlock(pos, false)) return false;
        // Unlike Minecraft, drops come without a hasCorrectToolForDrops check, and mineBlock is
        // never called, so the held tool takes no wear.
        if (!player.isCreative()) {
            state.getBlock().playerDestroy(level, player, pos, state, blockEntity, player.getItemInHand(InteractionHand.MAIN_HAND).copy());
        }
        return true;
    }
}
