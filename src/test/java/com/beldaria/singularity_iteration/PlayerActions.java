package com.beldaria.singularity_iteration;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** What a player does with their hands, through the calls the game makes for it. */
public final class PlayerActions {
    private PlayerActions() {}

    /** The player holds the stack in the main hand. */
    public static void hold(ServerPlayer player, ItemStack stack) {
        // This writes the selected hotbar slot directly and replaces whatever was there.
        player.getInventory().items.set(player.getInventory().selected, stack);
    }

    /** The player stands by pos, looking along the yaw, and places the item on the stone floor below pos. */
    public static void place(ServerPlayer player, BlockPos pos, ItemLike item, float yaw) {
        place(player, pos, new ItemStack(item), yaw);
    }

    public static void place(ServerPlayer player, BlockPos pos, ItemStack stack, float yaw) {
        // Flag 3 updates neighbours and sends the change to clients, so the floor exists before
        // the placement.
        player.serverLevel().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        // The player stands half a block in and two and a half blocks along +z from pos.
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5);
        player.setYRot(yaw);
        hold(player, stack);
        // Clicking the top face of the stone below puts the placed block at pos.
        player.gameMode.useItemOn(player, player.level(), player.getItemInHand(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.ZERO, Direction.UP, pos.below(), false));
    }

    /** The player, not in creative, breaks the block; returns the stacks it dropped and takes them off the ground. */
    public static List<ItemStack> breakBlock(ServerPlayer player, BlockPos pos) {
        player.gameMode.destroyBlock(player, pos);
        // This gathers every live item entity in the level, not only those this block dropped.
        List<ItemEntity> drops = player.serverLevel().getEntities().stream()
                .filter(e -> e instanceof ItemEntity && !e.isRemoved()).map(ItemEntity.class::cast).toList();
        // The entities are discarded, but their stacks are still read for the result.
        drops.forEach(ItemEntity::discard);
        return drops.stream().map(ItemEntity::getItem).toList();
    }

    /** A click on a slot of the open menu, sent from the client. */
    public static void click(int slot, ClickType type) {
        Minecraft mc = Minecraft.getInstance();
        // Button 0 is the primary click.
        mc.gameMode.handleInventoryMouseClick(mc.player.containerMenu.containerId, slot, 0, type, mc.player);
    }

    /** The player holds the armour piece and right-clicks, putting it on. */
    public static void wear(ServerPlayer player, ItemStack piece) {
        hold(player, piece);
        // The piece itself is used, which is the stack just put in the main hand.
        player.gameMode.useItem(player, player.level(), piece, InteractionHand.MAIN_HAND);
    }
}
