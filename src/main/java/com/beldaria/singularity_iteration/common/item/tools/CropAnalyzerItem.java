package com.beldaria.singularity_iteration.common.item.tools;

import com.beldaria.singularity_iteration.common.menu.tool.CropAnalyzerMenu;
import com.beldaria.singularity_iteration.core.prefab.item.AbstractElectricTool;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The hand-held crop analyzer: scans, breeds and rewrites seed bags in its own menu, paid from its EU; held, it
 * also shows the diagnosis of the crop it is aimed at.
 */
public class CropAnalyzerItem extends AbstractElectricTool {
    public CropAnalyzerItem(Properties properties) {
        // Electric tool with a 1,000,000 EU capacity.
        super(properties, 1_000_000L, 2048L);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player instanceof ServerPlayer serverPlayer) {
            // The menu is opened only on the server. The hand is written into the open buffer so
            // the client menu can find the same held stack.
            serverPlayer.openMenu(new CropAnalyzerMenu.Provider(stack, hand), buf -> buf.writeEnum(hand));
        }
        // Gives success on the client, so the arm swings, and consume on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
