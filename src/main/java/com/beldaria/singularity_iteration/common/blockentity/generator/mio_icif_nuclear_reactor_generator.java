/*
 * Nuclear reactor block entity: every server tick it recounts its active columns, dropping the
 * parts in any column it lost, and on game ticks that are multiples of 20 it runs one simulator
 * cycle. A cycle snapshots the grid into ReactorCycle parts, steps them, writes heat, wear and
 * fuel back onto the stacks, stores hull heat and EU/t, feeds the blackbox, thaws nearby ice and
 * melts down at the limit. Between cycles the last EU/t is pushed out every tick. Automation goes
 * through a wrapper that counts moves for the blackbox, and the ended flag makes sure an incident
 * is recorded once at most.
 */
package com.beldaria.singularity_iteration.common.blockentity.generator;

import com.beldaria.singularity_iteration.common.Singularity_Iteration;
import com.beldaria.singularity_iteration.common.blockentity.reactor.mio_icif_reactor_chamber;
import com.beldaria.singularity_iteration.common.energy.GeneratorOutput;
import com.beldaria.singularity_iteration.common.item.component.FuelRodDurability;
import com.beldaria.singularity_iteration.common.item.component.ReactorComponentData;
import com.beldaria.singularity_iteration.common.item.reactor.mio_icif_neutron_reflector;
import com.beldaria.singularity_iteration.common.item.reactor.mio_icif_reactor;
import com.beldaria.singularity_iteration.common.reactor.NuclearThermalEffects;
import com.beldaria.singularity_iteration.common.reactor.ReactorInventory;
import com.beldaria.singularity_iteration.common.reactor.audit.ReactorBlackbox;
import com.beldaria.singularity_iteration.common.reactor.audit.ReactorIncidents;
import com.beldaria.singularity_iteration.common.registry.mio_icif_block_entities;
import com.beldaria.singularity_iteration.common.registry.mio_icif_data_components;
import com.beldaria.singularity_iteration.core.api.energy.storage.CableTier;
import com.beldaria.singularity_iteration.core.prefab.blockentity.AbstractEnergyBlockEntity;
import com.beldaria.singularity_iteration.core.runtime.energy.engine.EnergyAmount;
import com.beldaria.singularity_iteration.core.runtime.reactor.NuclearBlastProfile;
import com.beldaria.singularity_iteration.core.runtime.reactor.ReactorCycle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * 核反应堆发电机：组件网格 6 行，三列加上每个相连仓室一列。每秒（20 tick）按 {@link ReactorCycle}
 * 运行一个周期，周期给出的 EU/t 在随后每个 tick 送进能量网络；船体热量达到上限即熔毁：
 * 记一次事故，按 {@link NuclearBlastProfile} 爆炸，并掉落黑匣子。运行时黑匣子记下每个周期；
 * 船体有热时附近的雪与冰融化。
 */
public class mio_icif_nuclear_reactor_generator extends AbstractEnergyBlockEntity {
    /**
     * Column = slot % STRIDE and row = slot / STRIDE; with one chamber on each of the six sides,
     * columns reach 3 + 6 = 9.
     */
    public static final int STRIDE = 9;
    public static final int SLOT_COUNT = 6 * STRIDE;
    public static final int BASE_COLUMNS = 3;
    /** One cycle a second, as the simulator and the blackbox count them. */
    public static final int CYCLE_TICKS = 20;
    public static final long CAPACITY = 100_000L;
    /** Component items are {@code mio_icif:reactor/item_<key>}, with the keys of ReactorInventory. */
    private static final String ITEM_PREFIX = "reactor/item_";
    /** Snow and ice this many blocks away melt while the hull holds heat. */
    private static final int THAW_RADIUS = 2;
    /** Blast power: a base, and more for each fuel rod left in the grid. */
    private static final float BLAST_BASE_POWER = 10.0F;
    private static final float BLAST_POWER_PER_ROD = 3.0F;

    private final ItemStackHandler components = new ItemStackHandler(SLOT_COUNT) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }

        /** One reactor part a slot, and only in the active columns. */
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Validity depends on the current column count: slot 13 is column 4 and accepts a part
            // only once at least two chambers are connected.
            return slot % STRIDE < columns && stack.getItem() instanceof mio_icif_reactor part && part.isReactorPart();
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }
    };

    /** What automation reaches: the components, every move counted for the blackbox. */
    private final IItemHandler automation = new IItemHandler() {
        @Override public int getSlots() { return components.getSlots(); }
        @Override public ItemStack getStackInSlot(int slot) { return components.getStackInSlot(slot); }
        @Override public int getSlotLimit(int slot) { return components.getSlotLimit(slot); }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return components.isItemValid(slot, stack); }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            ItemStack left = components.insertItem(slot, stack, simulate);
            // Only a real, non-simulated insertion that moved at least one item is counted.
            if (!simulate && left.getCount() < stack.getCount()) {
                blackbox.automation(true);
            }
            return left;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ItemStack taken = components.extractItem(slot, amount, simulate);
            // Only a real, non-simulated extraction that took something is counted.
            if (!simulate && !taken.isEmpty()) {
                blackbox.automation(false);
            }
            return taken;
        }
    };

    /** The cycles since the reactor began to run; a new box once it is cold and idle again. */
    private ReactorBlackbox blackbox = new ReactorBlackbox();
    private long hullHeat;
    /**
     * Set only by a cycle and not saved, so it reads 0 after loading until the next cycle.
     */
    private long maxHullHeat;
    /**
     * Not saved: it restarts at BASE_COLUMNS, and since dropping happens only when the count
     * falls, the first recount after loading never drops parts.
     */
    private int columns = BASE_COLUMNS;
    /** EU a tick the last cycle made, before the GeneratorOutput multiplier. */
    private double euPerTick;
    /** An incident was recorded for this reactor: it melted down or is being removed. */
    private boolean ended;
    @Nullable
    private UUID owner;
    private String ownerName = "";

    public mio_icif_nuclear_reactor_generator(BlockPos pos, BlockState state) {
        super(pos, state, mio_icif_block_entities.NUCLEAR_REACTOR_GENERATOR.get(), CAPACITY, 0L, CableTier.EV.powerRating,
                CableTier.EV);
    }

    /** The player who placed the reactor answers for it in incident records. */
    public void setOwner(Player player) {
        owner = player.getUUID();
        ownerName = player.getScoreboardName();
        setChanged();
    }

    /** The component grid itself, for machines that service the parts in place. */
    public IItemHandler getReactorItemHandler() {
        return components;
    }

    public IItemHandler getAutomationItemHandler() {
        return automation;
    }

    public long getHullHeat() {
        return hullHeat;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, mio_icif_nuclear_reactor_generator reactor) {
        if (level instanceof ServerLevel server) {
            reactor.serverTick(server);
        }
    }

    private void serverTick(ServerLevel level) {
        // Chambers in unloaded chunks are not counted, so they also lower the column count.
        int now = BASE_COLUMNS + chambers(level);
        if (now < columns) {
            dropOutside(level, now);
        }
        columns = now;
        // Cycles follow the world's game time, not the reactor's own age.
        if (level.getGameTime() % CYCLE_TICKS == 0L) {
            cycle(level);
            // After a meltdown the block is gone, so no output is pushed.
            if (ended) {
                return;
            }
        }
        // The rate is rounded up for advertising: 12.4 EU/t is advertised as 13 before the
        // multiplier.
        setAsPowerSource(GeneratorOutput.rate(this, (long) Math.ceil(euPerTick)));
        if (euPerTick > 0) {
            if (energyStorage.scexNetworkControlled()) {
                // The network path keeps the fraction; the plain path rounds, so 12.4 gives 12.
                energyStorage.scexGenerateEnergy(GeneratorOutput.exact(this, EnergyAmount.fromDouble(euPerTick)), false);
            } else {
                energyStorage.generateEnergyInternal(GeneratorOutput.eu(this, Math.round(euPerTick)), false);
            }
            setChanged();
        }
    }

    /** Chambers beside the reactor that are connected to it, one column each. */
    private int chambers(Level level) {
        int count = 0;
        for (Direction side : Direction.values()) {
            BlockPos at = worldPosition.relative(side);
            if (level.hasChunk(at.getX() >> 4, at.getZ() >> 4)
                    && level.getBlockEntity(at) instanceof mio_icif_reactor_chamber chamber && chamber.getConnectedReactor() == this) {
                count++;
            }
        }
        return count;
    }

    private int unloadedNeighbours(Level level) {
        int count = 0;
        for (Direction side : Direction.values()) {
            BlockPos at = worldPosition.relative(side);
            if (!level.hasChunk(at.getX() >> 4, at.getZ() >> 4)) {
                count++;
            }
        }
        return count;
    }

    /** A lost chamber takes its column with it: the parts there drop beside the reactor. */
    private void dropOutside(Level level, int keep) {
        int dropped = 0;
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            ItemStack stack = components.getStackInSlot(slot);
            if (slot % STRIDE >= keep && !stack.isEmpty()) {
                components.setStackInSlot(slot, ItemStack.EMPTY);
                Block.popResource(level, worldPosition, stack);
                dropped++;
            }
        }
        if (dropped > 0) {
            blackbox.dropped(dropped);
        }
    }

    private void cycle(ServerLevel level) {
        ItemStack[] stacks = new ItemStack[SLOT_COUNT];
        ReactorCycle.Part[] before = new ReactorCycle.Part[SLOT_COUNT];
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            // The simulator works on copies; components change only through the setStackInSlot
            // calls below.
            stacks[slot] = components.getStackInSlot(slot).copy();
            before[slot] = part(stacks[slot]);
        }
        // A redstone signal holds the fuel back; the heat still moves.
        boolean enabled = !level.hasNeighborSignal(worldPosition);
        long hullBefore = hullHeat;
        ReactorCycle.Result result = ReactorCycle.step(before, columns, hullHeat, enabled);
        ReactorCycle.Part[] after = result.parts();
        long time = level.getGameTime();
        List<ReactorBlackbox.Melt> melts = new ArrayList<>();
        int melted = 0;
        int expired = 0;
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            // Parts outside the active columns are neither written back nor counted as melted.
            if (before[slot] == null || slot % STRIDE >= columns) {
                continue;
            }
            // A part that the simulator removed leaves an empty slot: reflectors count as expired,
            // every other part as melted.
            if (after[slot] == null) {
                boolean reflector = before[slot].profile().kind() == ReactorCycle.Kind.REFLECTOR;
                melts.add(new ReactorBlackbox.Melt(slot, ReactorBlackbox.Slot.of(stacks[slot], before[slot])
                        .withFlags(reflector ? ReactorBlackbox.FLAG_EXPIRED : ReactorBlackbox.FLAG_MELTED), time));
                if (reflector) {
                    expired++;
                } else {
                    melted++;
                }
            }
            components.setStackInSlot(slot, updated(stacks[slot], before[slot], after[slot]));
        }
        hullHeat = result.hullHeat();
        maxHullHeat = result.maxHullHeat();
        euPerTick = result.euPerTick();

        // The box keeps recording while heat is made or the hull is warm; once cold and idle, it
        // is swapped for a new box only if it holds entries.
        if (result.generatedHeat() > 0 || hullHeat > 0) {
            blackbox.record(sample(level, time, hullBefore, result, enabled, after, melted, expired), layout(after), melts);
        } else if (!blackbox.empty()) {
            blackbox = new ReactorBlackbox();
        }
        if (hullHeat > 0) {
            thaw(level);
        }
        setChanged();
        // Meltdown is checked against the maximum just returned by the cycle, after the new state
        // has been marked for saving.
        if (hullHeat >= maxHullHeat) {
            meltdown(level);
        }
    }

    /** The cycle part of a component stack, or null for an empty slot or an item with no part. */
    @Nullable
    private static ReactorCycle.Part part(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Only items of this mod whose path starts with the prefix are parts; "reactor/item_X"
        // looks up key "X".
        ReactorCycle.Profile profile = id != null && Singularity_Iteration.MODID.equals(id.getNamespace())
                && id.getPath().startsWith(ITEM_PREFIX) ? ReactorInventory.profile(id.getPath().substring(ITEM_PREFIX.length())) : null;
        if (profile == null) {
            return null;
        }
        if (profile.kind() == ReactorCycle.Kind.FUEL) {
            FuelRodDurability fuel = stack.get(mio_icif_data_components.FUEL_ROD_DURABILITY.get());
            // Fuel parts carry their remaining fuel and no stored value; a missing component reads
            // 0.
            return new ReactorCycle.Part(profile, 0, fuel == null ? 0 : fuel.remaining());
        }
        ReactorComponentData data = stack.get(mio_icif_data_components.REACTOR_COMPONENT_DATA.get());
        return new ReactorCycle.Part(profile, data == null ? 0 : data.storedValue(), 0);
    }

    /** The stack after the cycle: melted and worn-out parts are gone, the rest carry their new heat, wear or fuel. */
    private static ItemStack updated(ItemStack stack, ReactorCycle.Part before, @Nullable ReactorCycle.Part after) {
        if (after == null) {
            return ItemStack.EMPTY;
        }
        // Arrow cases do not fall through, so each kind updates only its own component.
        switch (after.profile().kind()) {
            case FUEL -> {
                FuelRodDurability fuel = stack.get(mio_icif_data_components.FUEL_ROD_DURABILITY.get());
                if (fuel != null) {
                    stack.set(mio_icif_data_components.FUEL_ROD_DURABILITY.get(), fuel.withRemaining(after.remaining()));
                }
            }
            case REFLECTOR -> {
                if (stack.getItem() instanceof mio_icif_neutron_reflector reflector) {
                    // Reflectors use up pulses equal to the rise in their stored value during the
                    // cycle.
                    reflector.consumePulses(stack, after.stored() - before.stored());
                }
            }
            default -> {
                ReactorComponentData data = stack.get(mio_icif_data_components.REACTOR_COMPONENT_DATA.get());
                if (data != null) {
                    stack.set(mio_icif_data_components.REACTOR_COMPONENT_DATA.get(), data.withStoredValue(after.stored()));
                }
            }
        }
        return stack;
    }

    private ReactorBlackbox.Sample sample(Level level, long time, long hullBefore, ReactorCycle.Result result, boolean enabled,
                                          ReactorCycle.Part[] after, int melted, int expired) {
        // Totals cover active slots after the cycle: heat-storing parts add heat, capacity and one
        // cooling part, and fuel with fuel left adds its rods.
        long componentHeat = 0;
        long componentCapacity = 0;
        int fuelRods = 0;
        int coolingParts = 0;
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            ReactorCycle.Part part = after[slot];
            if (part == null || slot % STRIDE >= columns) {
                continue;
            }
            if (part.profile().storesHeat()) {
                componentHeat += part.stored();
                componentCapacity += part.profile().capacity();
                coolingParts++;
            } else if (part.profile().kind() == ReactorCycle.Kind.FUEL && part.remaining() > 0) {
                fuelRods += part.profile().rods();
            }
        }
        // This reactor has no liquid cooling, one feed a cycle and no heat beyond what the fuel makes.
        return new ReactorBlackbox.Sample(time, hullBefore, hullHeat, result.maxHullHeat(),
                result.generatedHeat(), result.emittedHeat(), 0L, result.euPerTick(), 1,
                columns, unloadedNeighbours(level), enabled,
                false, 0, 0, 0, 0,
                0L, 0L, 0, 0,
                componentHeat, componentCapacity, fuelRods, coolingParts,
                melted, expired, blackbox.pendingDropped(), blackbox.pendingAutomationIn(), blackbox.pendingAutomationOut());
    }

    private ReactorBlackbox.Slot[] layout(ReactorCycle.Part[] after) {
        ReactorBlackbox.Slot[] slots = new ReactorBlackbox.Slot[SLOT_COUNT];
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            ItemStack stack = components.getStackInSlot(slot);
            ReactorBlackbox.Slot entry = ReactorBlackbox.Slot.of(stack, after[slot]);
            // Reads the stacks already written back, flags parts left outside the active columns
            // and flags depleted ones.
            if (!stack.isEmpty() && slot % STRIDE >= columns) {
                entry = entry.withFlags(ReactorBlackbox.FLAG_OUTSIDE);
            }
            if (stack.getItem() instanceof mio_icif_reactor part && part.isDepleted(stack)) {
                entry = entry.withFlags(ReactorBlackbox.FLAG_DEPLETED);
            }
            slots[slot] = entry;
        }
        return slots;
    }

    private void thaw(Level level) {
        // A 5×5×5 cube around the reactor, 125 positions including its own; flag 3 updates
        // neighbours and sends the change to clients.
        for (int dx = -THAW_RADIUS; dx <= THAW_RADIUS; dx++) {
            for (int dy = -THAW_RADIUS; dy <= THAW_RADIUS; dy++) {
                for (int dz = -THAW_RADIUS; dz <= THAW_RADIUS; dz++) {
                    BlockPos at = worldPosition.offset(dx, dy, dz);
                    BlockState state = level.getBlockState(at);
                    if (NuclearThermalEffects.frozen(state)) {
                        level.setBlock(at, NuclearThermalEffects.melted(level, state), 3);
                    }
                }
            }
        }
    }

    /** The hull gave way: the record first, then the blast takes the reactor and its surroundings, then the blackbox drops. */
    private void meltdown(ServerLevel level) {
        // Set first, so a later onRemoved call returns without writing a second record.
        ended = true;
        int rods = 0;
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            ReactorCycle.Part part = part(components.getStackInSlot(slot));
            // Every fuel part in an active column adds its rods, even when spent: 4 rods give
            // blast power 10 + 3·4 = 22.
            if (part != null && part.profile().kind() == ReactorCycle.Kind.FUEL && slot % STRIDE < columns) {
                rods += part.profile().rods();
            }
        }
        NuclearBlastProfile blast = NuclearBlastProfile.calculate(BLAST_BASE_POWER + BLAST_POWER_PER_ROD * rods, 1.0D);
        // The record is written while the block and its figures still exist; its id marks the
        // dropped blackbox.
        int id = ReactorIncidents.record(level, worldPosition, blackbox, facts(ReactorIncidents.NUCLEAR, level));
        BlockPos pos = worldPosition;
        level.removeBlock(pos, false);
        level.explode(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, blast.radius(), Level.ExplosionInteraction.BLOCK);
        ReactorIncidents.dropBlackbox(level, pos, id);
    }

    /** The block is going while the reactor ran: recorded as a removal, and the blackbox drops. */
    public void onRemoved(ServerLevel level) {
        // No record when one was already written or when the box holds no cycles, that is when the
        // reactor is cold and idle.
        if (ended || blackbox.empty()) {
            return;
        }
        ended = true;
        ReactorIncidents.dropBlackbox(level, worldPosition,
                ReactorIncidents.record(level, worldPosition, blackbox, facts(ReactorIncidents.REMOVED, level)));
    }

    /** The operating figures: the output multiplier in thousandths, plain EU mode, one feed a cycle. */
    private ReactorIncidents.Facts facts(String type, Level level) {
        // The multiplier is stored in thousandths: 1.25 becomes 1250.
        return new ReactorIncidents.Facts(type, level.getGameTime(), owner, ownerName,
                (int) Math.round(GeneratorOutput.multiplier(this) * 1000), "standard", 1, hullHeat, maxHullHeat);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("inventory", components.serializeNBT(registries));
        // Maximum hull heat, columns, the blackbox and ended are not saved.
        tag.putLong("Hull", hullHeat);
        tag.putDouble("EuPerTick", euPerTick);
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
        tag.putString("OwnerName", ownerName);
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        components.deserializeNBT(registries, tag.getCompound("inventory"));
        hullHeat = tag.getLong("Hull");
        euPerTick = tag.getDouble("EuPerTick");
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        ownerName = tag.getString("OwnerName");
    }
}
