package com.beldaria.singularity_iteration.common.menu.producer;

import com.beldaria.singularity_iteration.common.blockentity.producer.IndustrialWorkbenchBlockEntity;
import com.beldaria.singularity_iteration.common.registry.mio_icif_menus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.EventHooks;

import org.jetbrains.annotations.Nullable;

/**
 * The industrial workbench's menu. Slot 0 is the crafting result, 1-9 the 3x3 grid, 10-27 the
 * storage, 28-33 the tool slots and 34-69 the player's inventory (main rows, then hotbar). The
 * server works out the result from the grid whenever a grid slot changes.
 */
public class IndustrialWorkbenchMenu extends AbstractContainerMenu {
    public static final int RESULT = 0;
    public static final int GRID = 1;
    public static final int STORAGE = 10;
    public static final int TOOLS = 28;
    public static final int INVENTORY = 34;
    /**
     * 34 + 36 player slots gives 70.
     */
    public static final int SLOTS = 70;

    private final Container items;
    /**
     * The result lives apart from the workbench's items and is always worked out again from the
     * grid.
     */
    private final SimpleContainer result = new SimpleContainer(1);
    private final Level level;
    @Nullable
    private final IndustrialWorkbenchBlockEntity workbench;
    @Nullable
    private BlockPos pos;

    /** The client's copy, built from the opening packet (which carries the position). */
    public IndustrialWorkbenchMenu(int containerId, Inventory inventory, @Nullable RegistryFriendlyByteBuf buffer) {
        // A blank container the size of the workbench's; a null buffer leaves the position null.
        this(containerId, inventory, new SimpleContainer(IndustrialWorkbenchBlockEntity.SIZE), null);
        if (buffer != null) {
            this.pos = buffer.readBlockPos();
        }
    }

    public IndustrialWorkbenchMenu(int containerId, Inventory inventory, IndustrialWorkbenchBlockEntity workbench) {
        this(containerId, inventory, workbench.getItems(), workbench);
        this.pos = workbench.getBlockPos();
    }

    private IndustrialWorkbenchMenu(int containerId, Inventory inventory, Container items,
                                    @Nullable IndustrialWorkbenchBlockEntity workbench) {
        super(mio_icif_menus.INDUSTRIAL_WORKBENCH_MENU_TYPE.get(), containerId);
        // This throws if the container is smaller than the workbench needs.
        checkContainerSize(items, IndustrialWorkbenchBlockEntity.SIZE);
        this.items = items;
        this.workbench = workbench;
        this.level = inventory.player.level();

        // The result slot takes nothing in; it only gives.
        addSlot(new Slot(result, 0, 142, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                // As at a crafting table, the crafting event sees the grid before it is used up.
                EventHooks.firePlayerCraftingEvent(player, stack, new SimpleContainer(gridInput().items().toArray(ItemStack[]::new)));
                // The grid is used up only after the event has seen it.
                consumeGrid(player);
            }
        });
        for (int i = 0; i < IndustrialWorkbenchBlockEntity.GRID; i++) {
            // Grid slot i sits at x 48 + (i % 3) * 18, y 17 + (i / 3) * 18: slot 4 is at (66, 35).
            addSlot(new Slot(items, i, 48 + (i % 3) * 18, 17 + (i / 3) * 18) {
                @Override
                public void setChanged() {
                    super.setChanged();
                    // Every change to a grid slot works the result out again.
                    updateResult();
                }
            });
        }
        for (int i = 0; i < IndustrialWorkbenchBlockEntity.STORAGE; i++) {
            // Storage is laid out in rows of 9 from y 76: storage index 9 starts the second row at
            // y 94.
            addSlot(new Slot(items, IndustrialWorkbenchBlockEntity.GRID + i, 8 + (i % 9) * 18, 76 + (i / 9) * 18));
        }
        // The tool slots sit left of the grid in two columns; neither crafting nor JEI uses them.
        for (int i = 0; i < IndustrialWorkbenchBlockEntity.TOOLS; i++) {
            // Tool slot i is at column i % 2, row i / 2: slot 3 is at (26, 35).
            addSlot(new Slot(items, IndustrialWorkbenchBlockEntity.GRID + IndustrialWorkbenchBlockEntity.STORAGE + i,
                    8 + (i % 2) * 18, 17 + (i / 2) * 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 sit below the storage, from y 122.
                addSlot(new Slot(inventory, 9 + row * 9 + col, 8 + col * 18, 122 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 180));
        }
        // The result is filled in for the grid as it is on opening.
        updateResult();
    }

    @Nullable
    public BlockPos pos() {
        return pos;
    }

    private CraftingInput gridInput() {
        List<ItemStack> grid = new ArrayList<>();
        for (int i = 0; i < IndustrialWorkbenchBlockEntity.GRID; i++) {
            grid.add(items.getItem(i));
        }
        return CraftingInput.of(3, 3, grid);
    }

    /** Only the server looks recipes up; the client gets the result slot synced. */
    private void updateResult() {
        // The client skips the lookup and waits for the synced result.
        if (level == null || level.isClientSide()) {
            return;
        }
        CraftingInput input = gridInput();
        ItemStack made = level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level)
                .map(holder -> holder.value().assemble(input, level.registryAccess()))
                .orElse(ItemStack.EMPTY);
        // Any earlier result is replaced, including with an empty stack when no recipe matches.
        result.setItem(0, made);
    }

    /**
     * Taking the result uses one item from every filled grid slot; what the recipe leaves behind (a bucket, a
     * machine's contents) goes back into its slot, or to the player where that slot is still filled, as at a
     * crafting table.
     */
    private void consumeGrid(Player player) {
        CraftingInput input = gridInput();
        // The client, or a grid that matches no recipe, gets no leftovers.
        List<ItemStack> remaining = level == null || level.isClientSide() ? List.of()
                : level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level)
                        .<List<ItemStack>>map(holder -> holder.value().getRemainingItems(input)).orElse(List.of());
        // The input is trimmed to the box round the items; its first slot is the box's top left in the grid.
        int left = 2, top = 2;
        for (int i = 0; i < IndustrialWorkbenchBlockEntity.GRID; i++) {
            if (!items.getItem(i).isEmpty()) {
                left = Math.min(left, i % 3);
                top = Math.min(top, i / 3);
                // One item is taken from every filled grid slot, whatever the recipe needs.
                items.removeItem(i, 1);
            }
        }
        for (int j = 0; j < remaining.size(); j++) {
            ItemStack rest = remaining.get(j);
            // Slots 4, 5, 7 and 8 give left 1, top 1 and width 2; leftover 3 maps to (1 + 1) * 3 +
            // 1 + 1 = slot 8.
            int slot = (top + j / input.width()) * 3 + left + j % input.width();
            if (rest.isEmpty()) {
                continue;
            }
            // A leftover goes back into its slot if that slot is now empty, otherwise into the
            // player's inventory, and is dropped if that is full.
            if (items.getItem(slot).isEmpty()) {
                items.setItem(slot, rest);
            } else if (!player.getInventory().add(rest)) {
                player.drop(rest, false);
            }
        }
        // Using up the grid may change or clear the result.
        updateResult();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        if (index == RESULT) {
            // A craft is only taken when all of it fits into the player's inventory.
            if (!fitsInInventory(stack) || !moveItemStackTo(stack, INVENTORY, SLOTS, true) || !stack.isEmpty()) {
                return ItemStack.EMPTY;
            }
            // The taken result is passed on in full. Returning it lets the quick-move loop repeat
            // while the new result is the same item, so crafting goes on until the grid or the
            // inventory runs out.
            slot.onTake(player, moved);
            return moved;
        }
        // Workbench slots empty into the player's inventory; the inventory fills the storage.
        boolean ok = index < INVENTORY ? moveItemStackTo(stack, INVENTORY, SLOTS, true) : moveItemStackTo(stack, STORAGE, TOOLS, false);
        if (!ok) {
            return ItemStack.EMPTY;
        }
        // An emptied slot is set to the shared empty stack.
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        return moved;
    }

    private boolean fitsInInventory(ItemStack stack) {
        int space = 0;
        // This counts the room in all 36 inventory slots: empty slots at full stack size, matching
        // slots up to their limit.
        for (int i = INVENTORY; i < SLOTS; i++) {
            Slot target = slots.get(i);
            ItemStack there = target.getItem();
            if (there.isEmpty()) {
                space += target.getMaxStackSize(stack);
            } else if (ItemStack.isSameItemSameComponents(there, stack)) {
                // Zero keeps a slot holding more than its limit from cutting the total.
                space += Math.max(0, target.getMaxStackSize(stack) - there.getCount());
            }
        }
        // A stack of 64 needs room for 64 across the inventory.
        return space >= stack.getCount();
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // The grid may be shared with another open menu, so the result is worked out afresh first.
        updateResult();
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public boolean stillValid(Player player) {
        if (workbench == null) {
            // The client copy stays open until the server closes it.
            return true;
        }
        // The player must be within 8 blocks (64 squared) of the block's centre.
        return !workbench.isRemoved() && pos != null
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D;
    }
}
