// Stand-in for Minecraft's ServerPlayerGameMode: a player's use of an item on a block, as the server handles it.
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    /** With the main hand the block's own use runs first (here: the only step the project's blocks need). */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        if (hand == InteractionHand.MAIN_HAND) {
            InteractionResult r = level.getBlockState(hit.getBlockPos()).useWithoutItem(level, player, hit);
            if (r.consumesAction()) return r;
        }
        return InteractionResult.PASS;
    }
}
