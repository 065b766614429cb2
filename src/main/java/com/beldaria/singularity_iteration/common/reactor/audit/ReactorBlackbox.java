/*
 * Keeps one reactor's accident history: up to 40 cycle samples, the component layout after the
 * newest cycle, melts no older than the oldest kept sample, and counters for automation moves and
 * drops since the last cycle. record is the single point where a cycle is committed: it appends
 * the sample, replaces the layout, adds and prunes melts, and clears the counters. The accessors
 * hand out copies, so callers cannot change the stored history. The static save and load helpers
 * turn samples, layouts and melts into NBT lists using the short keys each record's own save and
 * load share.
 */
package com.beldaria.singularity_iteration.common.reactor.audit;

import com.beldaria.singularity_iteration.common.item.component.FuelRodDurability;
import com.beldaria.singularity_iteration.common.registry.mio_icif_data_components;
import com.beldaria.singularity_iteration.core.runtime.reactor.ReactorCycle;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/**
 * The accident flight recorder: a small rolling history of recent reactor
 * cycles, the last component layout and recent melts, kept for accident reports.
 */
public final class ReactorBlackbox {
    /**
     * Once this many samples are held, each record drops the oldest before adding the new one.
     */
    public static final int SAMPLES = 40;

    /**
     * Each flag is a separate bit, so several fit in one int and withFlags adds them with OR.
     */
    public static final int FLAG_MELTED = 1;
    public static final int FLAG_EXPIRED = 2;
    public static final int FLAG_DEPLETED = 4;
    public static final int FLAG_OUTSIDE = 8;

    /** One controller cycle. */
    public record Sample(
            long gameTime,
            long hullBefore, long hullAfter, long maxHull,
            long generated, long emitted, long excess,
            double euPerTick,
            int feeds,
            int columns, int unloadedNeighbours,
            boolean enabled,
            boolean fluidMode, int coldIn, int hotOut, int fluidCapacity, int converted,
            // Liquid-cooling detail, so an accident can say *why* the loop
            // stopped: a tank that never filled vs one that ran full.
            long coolBudget, long coolUsed, int coolCold, int coolHot,
            long componentHeat, long componentCapacity,
            int fuelRods,
            int coolingParts,
            int melted, int expired, int dropped,
            int automationIn, int automationOut
    ) {
        /**
         * The keys here must match those read in load; a key missing from an older tag reads back
         * through CompoundTag's getters as 0 or false.
         */
        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.putLong("T", gameTime);
            t.putLong("Hb", hullBefore);
            t.putLong("Ha", hullAfter);
            t.putLong("Hm", maxHull);
            t.putLong("G", generated);
            t.putLong("E", emitted);
            t.putLong("X", excess);
            t.putDouble("Eu", euPerTick);
            t.putInt("F", feeds);
            t.putInt("C", columns);
            t.putInt("U", unloadedNeighbours);
            t.putBoolean("On", enabled);
            t.putBoolean("Fl", fluidMode);
            t.putInt("Ci", coldIn);
            t.putInt("Ho", hotOut);
            t.putInt("Fc", fluidCapacity);
            t.putInt("Cv", converted);
            t.putLong("Lb", coolBudget);
            t.putLong("Lu", coolUsed);
            t.putInt("Lc", coolCold);
            t.putInt("Lh", coolHot);
            t.putLong("Ph", componentHeat);
            t.putLong("Pc", componentCapacity);
            t.putInt("Fr", fuelRods);
            t.putInt("Cp", coolingParts);
            t.putInt("Me", melted);
            t.putInt("Ex", expired);
            t.putInt("Dr", dropped);
            t.putInt("Ai", automationIn);
            t.putInt("Ao", automationOut);
            return t;
        }

        static Sample load(CompoundTag t) {
            return new Sample(t.getLong("T"), t.getLong("Hb"), t.getLong("Ha"), t.getLong("Hm"),
                    t.getLong("G"), t.getLong("E"), t.getLong("X"), t.getDouble("Eu"),
                    t.getInt("F"), t.getInt("C"), t.getInt("U"), t.getBoolean("On"),
                    t.getBoolean("Fl"), t.getInt("Ci"), t.getInt("Ho"), t.getInt("Fc"), t.getInt("Cv"),
                    t.getLong("Lb"), t.getLong("Lu"), t.getInt("Lc"), t.getInt("Lh"),
                    t.getLong("Ph"), t.getLong("Pc"), t.getInt("Fr"), t.getInt("Cp"),
                    t.getInt("Me"), t.getInt("Ex"), t.getInt("Dr"),
                    t.getInt("Ai"), t.getInt("Ao"));
        }
    }

    /** A component slot at one instant: what it held and how worn it was. */
    public record Slot(String item, int kind, int stored, int capacity, int remaining, int maxRemaining, int flags) {
        /**
         * A blank id marks an empty slot; kind -1 maps to "inert" in the analyzer's kindName.
         */
        public static final Slot EMPTY = new Slot("", -1, 0, 0, 0, 0, 0);

        public boolean empty() {
            return item.isEmpty();
        }

        public Slot withFlags(int more) {
            return new Slot(item, kind, stored, capacity, remaining, maxRemaining, flags | more);
        }

        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            // An empty slot without flags is saved as an empty tag, and load turns that back into
            // EMPTY; an empty slot that carries flags keeps its "I" key so the flags survive.
            if (empty() && flags == 0) {
                return t; // empty slot
            }
            t.putString("I", item);
            t.putInt("K", kind);
            t.putInt("S", stored);
            t.putInt("C", capacity);
            t.putInt("R", remaining);
            t.putInt("M", maxRemaining);
            t.putInt("F", flags);
            return t;
        }

        static Slot load(CompoundTag t) {
            // The type check treats a tag without a string "I" entry as an empty slot.
            if (!t.contains("I", Tag.TAG_STRING)) {
                return EMPTY;
            }
            return new Slot(t.getString("I"), t.getInt("K"), t.getInt("S"), t.getInt("C"),
                    t.getInt("R"), t.getInt("M"), t.getInt("F"));
        }

        public static Slot of(ItemStack stack, ReactorCycle.Part part) {
            if (stack.isEmpty()) {
                return EMPTY;
            }
            String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            // Any item id containing "deplete" is marked depleted.
            int flags = id.contains("deplete") ? FLAG_DEPLETED : 0;
            // A stack with no reactor part is kept by id only, with kind -1 and zero wear figures.
            if (part == null) {
                return new Slot(id, -1, 0, 0, 0, 0, flags);
            }
            int max = 0;
            // Only fuel parts read a maximum from the durability component; without that
            // component, or for other kinds, it stays 0.
            if (part.profile().kind() == ReactorCycle.Kind.FUEL) {
                FuelRodDurability durability = stack.get(mio_icif_data_components.FUEL_ROD_DURABILITY.get());
                max = durability == null ? 0 : durability.maxUses();
            }
            return new Slot(id, part.profile().kind().ordinal(), part.stored(), part.profile().capacity(),
                    part.remaining(), max, flags);
        }
    }

    /** A component that melted: which slot, what it was, and when. */
    public record Melt(int slot, Slot component, long gameTime) {
        CompoundTag save() {
            // The melt's own keys are added to the slot's tag, and "Slot" and "T" do not collide
            // with any key Slot.save writes.
            CompoundTag t = component.save();
            t.putInt("Slot", slot);
            t.putLong("T", gameTime);
            return t;
        }

        static Melt load(CompoundTag t) {
            return new Melt(t.getInt("Slot"), Slot.load(t), t.getLong("T"));
        }
    }

    /**
     * Oldest sample at the head, newest at the tail, the order the analyzer reads them in.
     */
    private final ArrayDeque<Sample> samples = new ArrayDeque<>();
    private final List<Melt> melts = new ArrayList<>();
    /**
     * Starts as 54 empty slots; record replaces it with a copy of whatever array it is given.
     */
    private Slot[] layout = filled();
    // Automation traffic and drops since the last recorded cycle, so an accident
    // can say whether the machine was being fed or emptied when the heat rose.
    private int automationIn;
    private int automationOut;
    private int dropped;

    private static Slot[] filled() {
        // Entries are never null, so save and analysis code can read any slot directly.
        Slot[] s = new Slot[54];
        java.util.Arrays.fill(s, Slot.EMPTY);
        return s;
    }

    /**
     * These counts build up until the next record call clears them.
     */
    public void automation(boolean insert) {
        if (insert) {
            automationIn++;
        } else {
            automationOut++;
        }
    }

    public void dropped(int count) {
        dropped += count;
    }

    public int pendingAutomationIn() {
        return automationIn;
    }

    public int pendingAutomationOut() {
        return automationOut;
    }

    public int pendingDropped() {
        return dropped;
    }

    /**
     * Trimming before adding keeps the deque at no more than SAMPLES entries. Melts are pruned
     * against the oldest kept sample, so with the window starting at tick 1000 a melt at tick 990
     * is dropped. The counters are cleared here, so the pending values must be read into the
     * sample before this call.
     */
    public void record(Sample sample, Slot[] after, List<Melt> newMelts) {
        if (samples.size() == SAMPLES) {
            samples.removeFirst();
        }
        samples.addLast(sample);
        // Copying the array means later changes by the caller do not alter the stored layout.
        this.layout = after.clone();
        melts.addAll(newMelts);
        // Melts older than the window are no longer evidence of anything.
        long oldest = samples.getFirst().gameTime();
        melts.removeIf(m -> m.gameTime() < oldest);
        automationIn = 0;
        automationOut = 0;
        dropped = 0;
    }

    public List<Sample> samples() {
        // An immutable snapshot in oldest-first order.
        return List.copyOf(samples);
    }

    public List<Melt> melts() {
        return List.copyOf(melts);
    }

    public Slot[] layout() {
        // A shallow copy is enough here because the Slot records it holds cannot be changed.
        return layout.clone();
    }

    public boolean empty() {
        // A recorder with melts or a layout but no samples still counts as empty.
        return samples.isEmpty();
    }

    public static ListTag saveSamples(List<Sample> samples) {
        ListTag list = new ListTag();
        for (Sample s : samples) {
            list.add(s.save());
        }
        return list;
    }

    public static List<Sample> loadSamples(ListTag list) {
        ArrayList<Sample> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            out.add(Sample.load(list.getCompound(i)));
        }
        return out;
    }

    public static ListTag saveLayout(Slot[] layout) {
        ListTag list = new ListTag();
        for (Slot s : layout) {
            list.add(s.save());
        }
        return list;
    }

    public static Slot[] loadLayout(ListTag list) {
        // Always returns 54 slots: surplus entries in the list are ignored and missing ones stay
        // EMPTY.
        Slot[] out = filled();
        for (int i = 0; i < Math.min(out.length, list.size()); i++) {
            out[i] = Slot.load(list.getCompound(i));
        }
        return out;
    }

    public static ListTag saveMelts(List<Melt> melts) {
        ListTag list = new ListTag();
        for (Melt m : melts) {
            list.add(m.save());
        }
        return list;
    }

    public static List<Melt> loadMelts(ListTag list) {
        ArrayList<Melt> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Each melt rebuilds its slot from the same tag that holds its "Slot" and "T" keys.
            out.add(Melt.load(list.getCompound(i)));
        }
        return out;
    }
}
