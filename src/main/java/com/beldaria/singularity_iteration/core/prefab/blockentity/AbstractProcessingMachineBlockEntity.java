package com.beldaria.singularity_iteration.core.prefab.blockentity;

import com.beldaria.singularity_iteration.core.api.MioIcifAPI;
import com.beldaria.singularity_iteration.core.api.energy.storage.CableTier;
import com.beldaria.singularity_iteration.core.api.upgrade.tile.UpgradableProperty;
import com.beldaria.singularity_iteration.core.prefab.inventory.ISlotValidator;
import com.beldaria.singularity_iteration.core.prefab.inventory.SlotLayout;
import com.beldaria.singularity_iteration.core.prefab.inventory.SlotType;
import com.beldaria.singularity_iteration.core.runtime.energy.CustomEUEnergyStorage;
import com.beldaria.singularity_iteration.core.runtime.energy.engine.EnergyAmount;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * 加工机器基类：按 {@link SlotLayout} 分配槽位，每次操作耗时 {@code operationTicks} tick、
 * 共耗 {@code energyPerOperation} EU；电池槽里的电池给缓冲放电。子类决定能否工作、
 * 工作做什么，以及各面的自动化能进出哪些槽。
 */
public abstract class AbstractProcessingMachineBlockEntity extends AbstractEnergyBlockEntity implements ISlotValidator {
    protected final SlotLayout slotLayout;
    protected final ItemStackHandler itemHandler;
    protected final long energyPerOperation;
    protected final int operationTicks;
    protected int progress;
    /** Whether the machine worked in its last tick. */
    protected boolean isWorking;

    protected AbstractProcessingMachineBlockEntity(BlockPos pos, BlockState state, BlockEntityType<?> type, long capacity,
                                                   long maxReceive, long maxExtract, int operationTicks, SlotLayout layout,
                                                   long energyPerOperation, CableTier tier) {
        super(pos, state, type, capacity, maxReceive, maxExtract, tier);
        // At least 1, so the per-tick share in tick never divides by zero.
        this.operationTicks = Math.max(1, operationTicks);
        this.slotLayout = layout;
        this.energyPerOperation = energyPerOperation;
        // Sized to the layout. Every change marks the block dirty, and every insert is checked
        // against the slot's kind.
        this.itemHandler = new ItemStackHandler(layout.size()) {
            @Override
            protected void onContentsChanged(int slot) {
                setChanged();
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return isItemValidForSlot(slot, stack);
            }
        };
    }

    // ── Slots ───────────────────────────────────────────────────────────

    /** By the slot's kind: batteries in the battery slot, suited upgrades in upgrade slots, anything else elsewhere. */
    public boolean isItemValidForSlot(int slot, ItemStack stack) {
        // Indices outside the layout are refused before the lookup, since SlotLayout.type would
        // throw on them.
        return slot >= 0 && slot < slotLayout.size() && isValidForSlot(slot, stack, slotLayout.type(slot));
    }

    @Override
    public boolean isValidForSlot(int index, ItemStack stack, SlotType type) {
        return switch (type) {
            case BATTERY -> MioIcifAPI.instance().getItemAPI().isBattery(stack);
            case UPGRADE -> acceptsUpgrade(index, stack);
            // INPUT and EXTRA slots take any stack here; a subclass narrows them by overriding.
            default -> true;
        };
    }

    /** What this machine does that upgrades may act on. */
    public Set<UpgradableProperty> getUpgradableProperties() {
        return EnumSet.noneOf(UpgradableProperty.class);
    }

    /** The slots automation on the side reaches. */
    protected abstract int[] getSlotsForDirection(Direction side);

    /** The slots recipes take from; none unless the machine names them. */
    protected int[] getInputSlots() {
        return new int[0];
    }

    /** The slots automation takes from; none unless the machine names them. */
    protected int[] getOutputSlots() {
        return new int[0];
    }

    /** Automation takes only from the output slots. */
    protected boolean canExtractItem(int slot, @Nullable Direction side) {
        for (int out : getOutputSlots()) {
            if (out == slot) {
                return true;
            }
        }
        return false;
    }

    /** The battery slot, or -1 for none. */
    protected abstract int getBatterySlot();

    public IItemHandler getItemHandler() {
        return itemHandler;
    }

    /** What automation on the side may reach: only that side's slots, in only as the slots allow, out only as {@link #canExtractItem} allows. */
    public IItemHandler getItemHandler(@Nullable Direction side) {
        // A null side gets the raw handler, with no side or extraction limits.
        if (side == null) {
            return itemHandler;
        }
        // Index i of the side view is slot slots[i] of the machine. An index past the side's slot
        // count throws.
        int[] slots = getSlotsForDirection(side);
        return new IItemHandler() {
            @Override public int getSlots() { return slots.length; }
            @Override public ItemStack getStackInSlot(int slot) { return itemHandler.getStackInSlot(slots[slot]); }
            @Override public int getSlotLimit(int slot) { return itemHandler.getSlotLimit(slots[slot]); }
            @Override public boolean isItemValid(int slot, ItemStack stack) { return isItemValidForSlot(slots[slot], stack); }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                // Inserts still pass the inner handler's isItemValid, so slot kinds hold from
                // every side.
                return itemHandler.insertItem(slots[slot], stack, simulate);
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                // Blocked extraction returns an empty stack without touching the slot.
                return canExtractItem(slots[slot], side) ? itemHandler.extractItem(slots[slot], amount, simulate) : ItemStack.EMPTY;
            }
        };
    }

    /** Empties every slot. */
    public void clearContent() {
        for (int i = 0; i < itemHandler.getSlots(); i++) {
            itemHandler.setStackInSlot(i, ItemStack.EMPTY);
        }
    }

    /** Whether a cable may connect on the side. */
    public boolean canConnect(@Nullable Direction side) {
        return true;
    }

    // ── Work ────────────────────────────────────────────────────────────

    protected abstract boolean canWork();

    /** One finished operation. */
    protected abstract void doWork();

    /** Whether progress starts over while the machine cannot work. */
    protected boolean shouldResetProgress() {
        return true;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, AbstractProcessingMachineBlockEntity machine) {
        // Runs on the server only.
        if (level.isClientSide()) {
            return;
        }
        // Discharging comes first, so energy taken from the battery this tick can pay this tick's
        // share.
        machine.dischargeBattery();
        machine.tickProduction();
        if (!machine.canWork()) {
            machine.isWorking = false;
            if (machine.shouldResetProgress()) {
                // Energy already paid toward the reset operation is not returned.
                machine.progress = 0;
            }
            return;
        }
        // An operation's energy is paid a share a tick, the first ticks paying the remainder.
        long share = machine.energyPerOperation / machine.operationTicks
                + (machine.progress < machine.energyPerOperation % machine.operationTicks ? 1 : 0);
        // With 100 EU over 30 ticks, 100 % 30 = 10, so progress 0–9 pays 4 and progress 10–29 pays
        // 3: 40 + 60 = 100. A tick that cannot pay its share leaves progress where it was, and the
        // same share is tried next tick.
        machine.isWorking = machine.apiConsumeEnergy(share);
        // Progress advances only on a paid tick. It is set back to 0 before doWork runs.
        if (machine.isWorking && ++machine.progress >= machine.operationTicks) {
            machine.progress = 0;
            machine.doWork();
        }
        machine.setChanged();
    }

    /** Work of the tick beside the timed operation; a machine that works on its own schedule does it here. */
    protected void tickProduction() {
    }

    protected boolean isBattery(ItemStack stack) {
        return MioIcifAPI.instance().getItemAPI().isBattery(stack);
    }

    /** Moves energy from the battery slot into the buffer, up to the room and one packet of the tier. */
    private void dischargeBattery() {
        int slot = getBatterySlot();
        // -1, or any index outside the handler, means there is no battery slot.
        if (slot < 0 || slot >= itemHandler.getSlots()) {
            return;
        }
        ItemStack battery = itemHandler.getStackInSlot(slot);
        if (!MioIcifAPI.instance().getItemAPI().isBattery(battery)) {
            return;
        }
        // Whole EU of free room, capped at the tier's rating. With no room, the battery is not
        // asked for anything.
        long want = Math.min(energyStorage.room().whole(), tier.powerRating);
        long taken = want > 0 ? MioIcifAPI.instance().getItemAPI().dischargeBattery(battery, want, false) : 0L;
        if (taken > 0) {
            energyStorage.scexCredit(EnergyAmount.of(taken));
            setChanged();
        }
    }

    // ── Energy API ──────────────────────────────────────────────────────

    public long apiGetStoredEnergy() {
        return energyStorage.getAmount();
    }

    /** Takes up to {@code amount} EU (or only reports it when simulating); returns what was, or would be, taken. */
    public long apiUseEnergy(long amount, boolean simulate) {
        // A negative request takes nothing; a request larger than the buffer takes only what is
        // stored.
        long used = Math.max(0L, Math.min(amount, energyStorage.getAmount()));
        if (!simulate && used > 0) {
            energyStorage.scexDebit(EnergyAmount.of(used));
            setChanged();
        }
        return used;
    }

    /** Takes exactly {@code amount} EU, or nothing when the buffer holds less. */
    public boolean apiConsumeEnergy(long amount) {
        CustomEUEnergyStorage.InternalPayment payment = energyStorage.scexReserveInternal(amount);
        // All or nothing: when the reservation is null or does not commit, nothing is taken and
        // the block is not marked dirty.
        if (payment == null || !payment.commit()) {
            return false;
        }
        setChanged();
        return true;
    }

    // ── Saving ──────────────────────────────────────────────────────────

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("inventory", itemHandler.serializeNBT(registries));
        tag.putInt("progress", progress);
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A save of another size is read into this layout's size: stacks past its end are left out.
        ItemStackHandler saved = new ItemStackHandler(itemHandler.getSlots());
        saved.deserializeNBT(registries, tag.getCompound("inventory"));
        // deserializeNBT may resize the temporary handler to the saved size. Slots past a smaller
        // save are emptied.
        for (int i = 0; i < itemHandler.getSlots(); i++) {
            itemHandler.setStackInSlot(i, i < saved.getSlots() ? saved.getStackInSlot(i) : ItemStack.EMPTY);
        }
        // A save without "progress" starts at 0.
        progress = tag.getInt("progress");
    }
}
