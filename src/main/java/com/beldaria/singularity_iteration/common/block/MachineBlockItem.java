/*
 * Machine block item whose crafting remainder is the items stored in its block entity data, as
 * read by MachineContents. It also strips stored energy from wire items when they load, and adds a
 * tooltip that lists the stored contents.
 */
package com.beldaria.singularity_iteration.common.block;

import com.beldaria.singularity_iteration.common.block.wire.mio_icif_block_wire;
import com.beldaria.singularity_iteration.common.item.RecoveredPartsItem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;

/**
 * {@link BlockItem} for machines. When the stored block entity data holds items
 * ({@link MachineContents#has}), crafting with the machine hands those items back
 * as the remainder, packed into one item when there is more than one stack.
 */
public class MachineBlockItem extends BlockItem {
    public MachineBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public boolean hasCraftingRemainingItem(ItemStack stack) {
        // Reports a remainder whenever stored items exist, even if the superclass would report
        // none.
        return MachineContents.has(stack) || super.hasCraftingRemainingItem(stack);
    }

    @Override
    public ItemStack getCraftingRemainingItem(ItemStack stack) {
        // Passing null makes MachineContents use the server registries or the client fallback; if
        // neither exists it yields an empty list, so the superclass remainder is used.
        List<ItemStack> parts = MachineContents.of(stack, null);
        if (parts.isEmpty()) {
            return super.getCraftingRemainingItem(stack);
        }
        // A single stored stack comes back as-is; two or more stacks, for example 64 iron plus 3
        // circuits, are packed into one recovered-parts item.
        return parts.size() == 1 ? parts.get(0) : RecoveredPartsItem.pack(parts);
    }

    @Override
    public void verifyComponentsAfterLoad(ItemStack stack) {
        super.verifyComponentsAfterLoad(stack);
        // Only wire blocks are cleaned; every other machine item keeps its data unchanged.
        if (!(getBlock() instanceof mio_icif_block_wire)) {
            return;
        }
        // Wires keep only their cable colour; stored energy is dropped.
        CustomData blockEntityData = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (blockEntityData != null && blockEntityData.contains("energy")) {
            // Works on a copy, then writes it back, because CustomData is replaced as a whole
            // rather than edited in place.
            CompoundTag tag = blockEntityData.copyTag();
            tag.remove("energy");
            // If no CableColor key remains, the whole component is removed, along with any other
            // keys it held.
            if (tag.contains("CableColor")) {
                stack.set(DataComponents.BLOCK_ENTITY_DATA, CustomData.of(tag));
            } else {
                stack.remove(DataComponents.BLOCK_ENTITY_DATA);
            }
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Cheap check, so the stored data is parsed only when an item list is present.
        if (!MachineContents.has(stack)) {
            return;
        }
        List<ItemStack> parts = MachineContents.of(stack, context.registries());
        // has() only sees a non-empty list; entries without a string id, or that parse to empty
        // stacks, can still leave nothing, and then no header is shown.
        if (parts.isEmpty()) {
            return;
        }
        tooltip.add(Component.translatable("tooltip.mio_icif.machine_contents", parts.size())
                .withStyle(ChatFormatting.AQUA));
        RecoveredPartsItem.listContents(parts, tooltip, 4);
        tooltip.add(Component.translatable("tooltip.mio_icif.machine_contents.returned")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
