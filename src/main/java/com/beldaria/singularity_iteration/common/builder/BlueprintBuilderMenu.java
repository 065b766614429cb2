/*
 * Client and server views of the builder's container. The server side is built from the block
 * entity and its ContainerData, while the client side is built only from a block position read
 * from the open payload. Handler slot 1 takes a single Create schematic card and slot 0 takes the
 * battery, and both sit in a band above the player inventory rows. The accessors decode the 23
 * synced data slots, splitting wide counters across 16-bit halves so the screen can show energy,
 * progress and settings.
 */
package com.beldaria.singularity_iteration.common.builder;

import com.beldaria.singularity_iteration.common.menu.base.mio_icif_machine_menu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The builder's container: battery + schematic-card slot in a compact band
 * above the player inventory. All live status comes through the 23-slot
 * {@link ContainerData}.
 */
public class BlueprintBuilderMenu extends mio_icif_machine_menu {

    // ui band above the player inventory (inv at 152, hotbar at 210)
    public static final int GUI_HEIGHT = 234;

    public static final int SCHEMATIC_X = 8, SCHEMATIC_Y = 20;
    public static final int BATTERY_X = 8, BATTERY_Y = 78;

    @Nullable
    private final BlockPos pos;

    /** Client constructor: the position rides in the menu open payload. */
    public BlueprintBuilderMenu(int containerId, Inventory inventory, @Nullable RegistryFriendlyByteBuf buf) {
        // With no payload, pos stays null; on the client the builder and data are always null
        // here.
        this(containerId, inventory, null, null, buf != null ? buf.readBlockPos() : null);
    }

    public BlueprintBuilderMenu(int containerId, Inventory inventory, BlueprintBuilderBlockEntity builder,
                                ContainerData data) {
        // The server side takes its position straight from the block entity.
        this(containerId, inventory, builder, data, builder.getBlockPos());
    }

    private BlueprintBuilderMenu(int containerId, Inventory inventory, @Nullable BlueprintBuilderBlockEntity builder,
                                 @Nullable ContainerData data, @Nullable BlockPos pos) {
        super(BuilderRegistry.BUILDER_MENU.get(), containerId, 2, inventory,
                builder != null ? builder.getItemHandler() : null, data, 23, builder);
        this.pos = pos;
    }

    @Override
    protected void addMachineSlots() {
        // schematic cards only, one at a time
        addSlot(new SlotItemHandler(itemHandler, 1,
                SCHEMATIC_X, SCHEMATIC_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // The filter only looks up Create's schematic_file component, so no file is read
                // or parsed when a card is dropped in.
                return BlueprintReader.isCreateSchematic(stack);
            }

            @Override
            public int getMaxStackSize() {
                // Caps the slot at one card, even if the card's own stack size is larger.
                return 1;
            }
        });
        // The battery sits at handler index 0, which matches getBatterySlotIndex.
        addBatterySlot(0, BATTERY_X, BATTERY_Y);
    }

    @Override
    protected int getPlayerInventoryY() {
        return 152;
    }

    @Override
    protected int getPlayerHotbarY() {
        return 210;
    }

    @Override
    protected int getBatterySlotIndex() {
        return 0;
    }

    @Override
    protected int getDataSlotCount() {
        // Must match the 23 passed to super and cover the highest index read below, which is 22 in
        // doneCount.
        return 23;
    }

    // ---- wire accessors ----

    /** The machine's block position; null if the open payload carried none. */
    @Nullable
    public BlockPos pos() {
        return pos;
    }

    private int u16(int i) {
        // Masking keeps the low 16 bits and drops sign extension, so a slot holding -1 reads as
        // 65535.
        return data.get(i) & 0xffff;
    }

    private int u32(int lo) {
        // The low half is at lo and the high half at lo+1, so data[4]=0x1234 and data[5]=2 give
        // placed() = 0x21234 = 135732.
        return u16(lo) | u16(lo + 1) << 16;
    }

    public long energy() {
        // Three 16-bit chunks make a 48-bit energy value. The long casts must come before the
        // shifts, because an int shifted by 32 wraps to no shift at all.
        return u16(0)
                | (long) u16(1) << 16
                | (long) u16(2) << 32;
    }

    public int status() {
        return data.get(3);
    }

    public int placed() {
        return u32(4);
    }

    public int total() {
        return u32(6);
    }

    public int obstructed() {
        return u32(8);
    }

    public int missing() {
        return u32(10);
    }

    public int rotation() {
        return data.get(12);
    }

    public int mirror() {
        return data.get(13);
    }

    public int offset(int axis) {
        // Offsets use slots 14 to 16 for axes 0 to 2. The short cast restores the sign, so 0xFFFE
        // reads as -2.
        return (short) data.get(14 + axis);
    }

    public int fileIndex() {
        return data.get(17);
    }

    public int source() {
        return data.get(18);
    }

    public boolean preview() {
        return data.get(19) != 0;
    }

    public int drones() {
        return data.get(20);
    }

    public int doneCount() {
        return u32(21);
    }
}
