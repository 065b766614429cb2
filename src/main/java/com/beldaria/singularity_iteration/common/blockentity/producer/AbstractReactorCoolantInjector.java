package com.beldaria.singularity_iteration.common.blockentity.producer;

import com.beldaria.singularity_iteration.common.block.producer.mio_icif_block_reactor_coolant_injector;
import com.beldaria.singularity_iteration.common.blockentity.generator.mio_icif_nuclear_reactor_generator;
import com.beldaria.singularity_iteration.common.blockentity.reactor.mio_icif_reactor_chamber;
import com.beldaria.singularity_iteration.common.item.reactor.mio_icif_condensator;
import com.beldaria.singularity_iteration.common.item.upgrade.mio_icif_upgrade;
import com.beldaria.singularity_iteration.core.api.energy.storage.CableTier;
import com.beldaria.singularity_iteration.core.api.upgrade.tile.UpgradableProperty;
import com.beldaria.singularity_iteration.core.prefab.blockentity.AbstractProcessingMachineBlockEntity;
import com.beldaria.singularity_iteration.core.prefab.inventory.SlotLayout;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.IntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.Containers;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps the attached reactor's condensators from overheating by consuming
 * coolant items and energy from its own buffer.
 *
 * A non-processing machine: it {@link #canWork() never works}. Instead the
 * shared {@code tick} calls {@link #inject}. Nine input slots take coolant,
 * four upgrade slots take upgrades suited to item consumption.
 */
public abstract class AbstractReactorCoolantInjector extends AbstractProcessingMachineBlockEntity {

    public static final int INPUT_SLOT_COUNT = 9;
    public static final int UPGRADE_SLOT_START = 9;
    public static final int UPGRADE_SLOT_COUNT = 4;
    public static final int SLOT_COUNT = INPUT_SLOT_COUNT + UPGRADE_SLOT_COUNT;

    /** The 48k energy buffer, fed at MV rate. */
    public static final long CAPACITY = 48_000L;
    public static final long MAX_RECEIVE = 128L;
    /** Energy spent per refilled condensator. */
    public static final long ENERGY_PER_OPERATION = 1_000L;
    /** Refill a condensator once it passes this fraction of its ceiling. */
    public static final double REFILL_ABOVE = 0.85D;
    public static final int DATA_COUNT = 4;

    private static final SlotLayout LAYOUT = SlotLayout.builder()
            .input(INPUT_SLOT_COUNT)
            .upgrade(UPGRADE_SLOT_COUNT)
            .build();

    private final Item coolant;
    private final Item condensator;

    /** Coolant held outside the input slots; drawn from before the slots. */
    private final List<ItemStack> reserve = new ArrayList<>();

    /** Bitmask of the faces touching a reactor; -1 until the first scan. */
    private int closedFaces = -1;

    @Nullable
    private mio_icif_nuclear_reactor_generator lastReactor;

    protected AbstractReactorCoolantInjector(BlockEntityType<?> type, BlockPos pos, BlockState state,
                                             Item coolant, Item condensator) {
        super(pos, state, type, CAPACITY, MAX_RECEIVE, 0L, 1, LAYOUT, ENERGY_PER_OPERATION, CableTier.MV);
        this.coolant = coolant;
        this.condensator = condensator;
    }

    public Item getCoolant() {
        return coolant;
    }

    public Item getCondensator() {
        return condensator;
    }

    // ── Readouts, synced to the open screen ─────────────────────────────

    private final ContainerData containerData = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                // Energy values are longs but container data carries ints, so they are capped at
                // Integer.MAX_VALUE.
                case 0 -> (int) Math.min(Integer.MAX_VALUE, energyStorage.getAmount());
                case 1 -> (int) Math.min(Integer.MAX_VALUE, energyStorage.getCapacity());
                case 2 -> getCoolantCount();
                case 3 -> getReserveCoolantCount();
                default -> 0;
            };
        }

        @Override public void set(int index, int value) {}
        // This must stay equal to DATA_COUNT and to the number of cases above.
        @Override public int getCount() { return 4; }
    };

    public ContainerData getContainerData() {
        return containerData;
    }

    @Override
    public boolean isItemValidForSlot(int slot, ItemStack stack) {
        if (slot < INPUT_SLOT_COUNT) {
            return stack.is(coolant);
        }
        // Upgrade slots are 9 to 12; any index past 12 is refused.
        if (slot < UPGRADE_SLOT_START + UPGRADE_SLOT_COUNT) {
            return acceptsUpgrade(slot, stack);
        }
        return false;
    }

    @Override
    public boolean acceptsUpgrade(int slot, ItemStack stack) {
        return stack.getItem() instanceof mio_icif_upgrade upgrade
                && upgrade.isSuitableFor(stack, getUpgradableProperties());
    }

    @Override
    public Set<UpgradableProperty> getUpgradableProperties() {
        return EnumSet.of(UpgradableProperty.ITEM_CONSUMING);
    }

    // ── Automation: coolant flows in on every side, nothing flows out ───

    @Override
    protected int[] getSlotsForDirection(Direction side) {
        // Every side exposes only the nine input slots, so automation can never reach the upgrade
        // slots.
        return getInputSlots();
    }

    @Override
    protected int[] getInputSlots() {
        int[] slots = new int[INPUT_SLOT_COUNT];
        for (int i = 0; i < INPUT_SLOT_COUNT; i++) {
            slots[i] = i;
        }
        return slots;
    }

    @Override
    protected int[] getOutputSlots() {
        return new int[0];
    }

    /** Nothing can be extracted from any slot. */
    @Override
    protected boolean canExtractItem(int slot, @Nullable Direction side) {
        return false;
    }

    @Override
    protected int getBatterySlot() {
        // No battery slot.
        return -1;
    }

    // ── Ticking ─────────────────────────────────────────────────────────

    public static void tick(Level level, BlockPos pos, BlockState state, AbstractReactorCoolantInjector injector) {
        if (level.isClientSide()) {
            return;
        }

        AbstractProcessingMachineBlockEntity.tick(level, pos, state, injector);

        // The face scan runs on the first tick (closedFaces starts at -1) and after that only
        // every 20 game ticks.
        if (injector.closedFaces < 0 || level.getGameTime() % 20L == 0L) {
            // The previous mask is passed in so the energy layer is notified only when the set of
            // reactor-touching faces changes.
            injector.closedFaces = ReactorInjectorFaces.refresh(injector, injector.closedFaces);
        }

        // Injection runs after the shared machine tick, so it sees the energy received during this
        // tick.
        injector.inject();
    }

    /**
     * Refill the attached reactor's condensators while there is coolant and
     * enough energy for one operation; marks the block active when it does.
     */
    private void inject() {
        // The reactor is only looked up when at least one coolant and one operation's energy
        // (1,000) are available, so a starved injector also shows as inactive.
        mio_icif_nuclear_reactor_generator reactor = hasCoolant() && apiGetStoredEnergy() >= ENERGY_PER_OPERATION
                ? cachedReactor() : null;
        setActive(reactor != null);
        // Only a modifiable reactor handler can have its parts replaced; any other handler leaves
        // the reactor untouched while the block still shows active.
        if (reactor != null && reactor.getReactorItemHandler() instanceof IItemHandlerModifiable parts) {
            refill(parts.getSlots(), parts::getStackInSlot, parts::setStackInSlot);
        }
    }

    /** Refill the condensators in the given parts array in place. */
    public void refillBetweenFeeds(ItemStack[] parts) {
        if (!hasCoolant() || apiGetStoredEnergy() < ENERGY_PER_OPERATION) {
            return;
        }
        refill(parts.length, index -> parts[index], (index, stack) -> parts[index] = stack);
    }

    /** Whether this part is a condensator heated past {@link #REFILL_ABOVE}. */
    public boolean needsRefill(ItemStack part) {
        // The item must match both the configured condensator and the condensator class before its
        // heat is read.
        return part.is(condensator)
                && part.getItem() instanceof mio_icif_condensator cell
                && (double) cell.getStoredHeat(part) / cell.getMaxHeatStorage() > REFILL_ABOVE;
    }

    /**
     * For every overheated condensator, consume one coolant and, if the energy
     * can be paid, reset its heat to zero.
     */
    private void refill(int size, IntFunction<ItemStack> get, BiConsumer<Integer, ItemStack> set) {
        boolean changed = false;
        for (int index = 0; index < size; index++) {
            ItemStack part = get.apply(index);
            // A part is refilled once its heat passes 85% of its ceiling, e.g. above 850 heat for
            // a 1,000 ceiling.
            if (!needsRefill(part)) {
                continue;
            }
            // Running out of coolant stops the whole pass, so later condensators wait for the next
            // tick.
            if (!consumeCoolant()) {
                break;
            }
            changed = true;
            // The simulated draw is checked before the real one, so energy is only taken when the
            // full 1,000 is there; the coolant is already spent either way.
            if (apiUseEnergy(ENERGY_PER_OPERATION, true) >= ENERGY_PER_OPERATION
                    && apiConsumeEnergy(ENERGY_PER_OPERATION)) {
                // The heat is reset on a copy and written back through the setter, so the handler
                // or array sees a new stack rather than a mutated one.
                ItemStack refilled = part.copy();
                ((mio_icif_condensator) refilled.getItem()).setStoredHeat(refilled, 0);
                set.accept(index, refilled);
            }
        }
        // The block is marked changed once per pass, and only when coolant was consumed.
        if (changed) {
            setChanged();
        }
    }

    // ── Reactor resolution ──────────────────────────────────────────────

    /** The block's facing, or north when the state has none. */
    public Direction getFront() {
        BlockState state = getBlockState();
        return state.hasProperty(mio_icif_block_reactor_coolant_injector.FACING)
                ? state.getValue(mio_icif_block_reactor_coolant_injector.FACING)
                : Direction.NORTH;
    }

    private long reactorCheckedAt = Long.MIN_VALUE;

    /** The reactor answer, re-resolved at most once a second. */
    @Nullable
    private mio_icif_nuclear_reactor_generator cachedReactor() {
        // Without a level the time reads as 0; reactorCheckedAt starts at Long.MIN_VALUE so that
        // the first check always resolves.
        long now = level == null ? 0L : level.getGameTime();
        // A removed or missing reactor is re-resolved on the next call; a live one is kept for up
        // to 20 ticks.
        if (lastReactor == null || lastReactor.isRemoved() || now - reactorCheckedAt >= 20L) {
            lastReactor = reactor();
            reactorCheckedAt = now;
        }
        return lastReactor;
    }

    /**
     * The reactor this injector services: the side behind the front first,
     * then the front, then the sides off the facing axis, each resolving a
     * generator block itself or a chamber's connected reactor. Null when
     * nothing is attached.
     */
    @Nullable
    public mio_icif_nuclear_reactor_generator reactor() {
        if (level == null) {
            return null;
        }
        Direction front = getFront();
        mio_icif_nuclear_reactor_generator found = reactorOn(front.getOpposite());
        if (found == null) {
            found = reactorOn(front);
        }
        // Faces on the front's axis were already tried above, so only the four faces off that axis
        // are scanned, in Direction order.
        for (Direction side : Direction.values()) {
            if (found != null) {
                break;
            }
            if (side.getAxis() != front.getAxis()) {
                found = reactorOn(side);
            }
        }
        return found;
    }

    @Nullable
    private mio_icif_nuclear_reactor_generator reactorOn(Direction side) {
        BlockPos at = worldPosition.relative(side);
        // Unloaded neighbours are skipped so that resolving a reactor never loads a chunk.
        if (!level.isLoaded(at)) {
            return null;
        }
        BlockEntity be = level.getBlockEntity(at);
        if (be instanceof mio_icif_nuclear_reactor_generator reactor) {
            return reactor;
        }
        if (be instanceof mio_icif_reactor_chamber chamber) {
            // A chamber passes on whatever reactor it is connected to, which may be null.
            return chamber.getConnectedReactor();
        }
        return null;
    }

    /** Update the ACTIVE block state property when it changes. */
    private void setActive(boolean active) {
        if (level == null) {
            return;
        }
        BlockState state = getBlockState();
        if (state.hasProperty(mio_icif_block_reactor_coolant_injector.ACTIVE)
                && state.getValue(mio_icif_block_reactor_coolant_injector.ACTIVE) != active) {
            // Flag 3 both notifies neighbours and sends the change to clients; the write is
            // skipped when the value is already right, to avoid needless block updates.
            level.setBlock(worldPosition,
                    state.setValue(mio_icif_block_reactor_coolant_injector.ACTIVE, active), 3);
        }
        // The working flag is updated even when the state has no ACTIVE property.
        isWorking = active;
    }

    private boolean hasCoolant() {
        return getReserveCoolantCount() > 0 || getCoolantCount() > 0;
    }

    /** Draw one coolant: the reserve first, then the input slots. */
    private boolean consumeCoolant() {
        // Non-coolant entries in the reserve are skipped, never consumed, and stay in the list.
        for (int index = 0; index < reserve.size(); index++) {
            ItemStack stack = reserve.get(index);
            if (!stack.is(coolant)) {
                continue;
            }
            stack.shrink(1);
            if (stack.isEmpty()) {
                // Emptied reserve stacks are removed at once, so the list never holds empty
                // stacks.
                reserve.remove(index);
            }
            return true;
        }
        for (int slot = 0; slot < INPUT_SLOT_COUNT; slot++) {
            ItemStack stack = itemHandler.getStackInSlot(slot);
            if (stack.is(coolant)) {
                // The slot gets a new stack with one less item rather than having the stored stack
                // shrunk in place.
                itemHandler.setStackInSlot(slot, stack.copyWithCount(stack.getCount() - 1));
                return true;
            }
        }
        return false;
    }

    public int getCoolantCount() {
        int count = 0;
        for (int i = 0; i < INPUT_SLOT_COUNT; i++) {
            ItemStack stack = itemHandler.getStackInSlot(i);
            if (stack.is(coolant)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    public int getReserveCoolantCount() {
        int count = 0;
        for (ItemStack stack : reserve) {
            if (stack.is(coolant)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    public List<ItemStack> getReserve() {
        // Callers get copies, so changing the returned stacks leaves the reserve untouched.
        return reserve.stream().map(ItemStack::copy).toList();
    }

    /** Spill the reserve onto the ground and empty it. */
    public void dropReserve(Level level, BlockPos pos) {
        for (ItemStack stack : reserve) {
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack.copy());
        }
        reserve.clear();
    }

    @Override
    public void clearContent() {
        super.clearContent();
        reserve.clear();
    }

    // ── No recipes ──────────────────────────────────────────────────────

    @Override
    protected boolean canWork() {
        return false;
    }

    @Override
    protected void doWork() {
    }

    @Override
    protected boolean shouldResetProgress() {
        return false;
    }

    /** Faces touching a reactor accept no connection. */
    @Override
    public boolean canConnect(@Nullable Direction side) {
        return !ReactorInjectorFaces.closed(this, side) && super.canConnect(side);
    }

    // ── Persistence: the reserve is saved alongside the inventory ───────

    private static final String RESERVE_KEY = "rci_reserve";

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The key is left out when the reserve is empty; loading then reads an empty list and the
        // reserve stays empty.
        if (!reserve.isEmpty()) {
            ListTag list = new ListTag();
            for (ItemStack stack : reserve) {
                list.add(stack.save(registries));
            }
            tag.put(RESERVE_KEY, list);
        }
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The reserve is cleared first so that a reload never adds to stacks already held.
        reserve.clear();
        for (Tag entry : tag.getList(RESERVE_KEY, Tag.TAG_COMPOUND)) {
            ItemStack.parse(registries, entry).filter(stack -> !stack.isEmpty()).ifPresent(reserve::add);
        }

        // Saves with a larger inventory than the 9+4 layout are rebuilt from
        // the raw entries: coolant into the input slots, everything that does
        // not fit into the reserve.
        CompoundTag inventory = tag.getCompound("inventory");
        // Only inventories with more than 13 slots are migrated; current saves are left as the
        // parent loaded them.
        if (inventory.getInt("Size") > SLOT_COUNT) {
            migrateOldInventory(inventory, registries);
        }
    }

    private void migrateOldInventory(CompoundTag inventory, HolderLookup.Provider registries) {
        List<ItemStack> old = new ArrayList<>();
        for (Tag entry : inventory.getList("Items", Tag.TAG_COMPOUND)) {
            if (entry instanceof CompoundTag item) {
                ItemStack.parse(registries, item.getCompound("Item"))
                        .filter(stack -> !stack.isEmpty())
                        .ifPresent(old::add);
            }
        }
        // All current slots are emptied first, so migration starts from the raw saved entries
        // alone.
        for (int i = 0; i < itemHandler.getSlots(); i++) {
            itemHandler.setStackInSlot(i, ItemStack.EMPTY);
        }
        for (ItemStack stack : old) {
            ItemStack leftover = stack.copy();
            // Coolant fills the input slots in order.
            for (int slot = 0; slot < INPUT_SLOT_COUNT && !leftover.isEmpty() && leftover.is(coolant); slot++) {
                ItemStack in = itemHandler.getStackInSlot(slot);
                if (in.isEmpty()) {
                    itemHandler.setStackInSlot(slot, leftover.copy());
                    leftover = ItemStack.EMPTY;
                } else if (ItemStack.isSameItemSameComponents(in, leftover)
                        && in.getCount() < in.getMaxStackSize()) {
                    // The amount moved is limited by the room left, e.g. 40 left over into a slot
                    // holding 50 of 64 moves 14.
                    int moved = Math.min(leftover.getCount(), in.getMaxStackSize() - in.getCount());
                    itemHandler.setStackInSlot(slot, in.copyWithCount(in.getCount() + moved));
                    leftover.shrink(moved);
                }
            }
            if (!leftover.isEmpty()) {
                // Anything that did not fit the input slots goes to the reserve.
                reserve.add(leftover);
            }
        }
    }
}
