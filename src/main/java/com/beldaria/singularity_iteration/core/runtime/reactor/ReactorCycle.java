package com.beldaria.singularity_iteration.core.runtime.reactor;

import java.util.Objects;

/**
 * One reactor cycle over a grid of component parts, as pure arithmetic. The grid keeps a row
 * stride of 9: slot i sits at row i / 9 and column i % 9, and only columns below the active count
 * (3 plus one per chamber) take part. Parts are immutable; each step returns a new grid.
 *
 * <p>A step runs four phases, each in slot order: fuel, exchangers, condensators, vents. Only
 * up, left, right and down count as neighbours.
 */
public final class ReactorCycle {
    /** Row stride of the grid, whatever the number of active columns. */
    private static final int STRIDE = 9;
    /** Hull ceiling. No component raises it, so it is fixed. */
    private static final long MAX_HULL_HEAT = 10_000L;
    /** EU/t each pulse gives a rod. */
    private static final int EU_PER_PULSE = 5;

    private ReactorCycle() {
    }

    /** Stored by ordinal in blackbox slots, so new kinds go at the end. */
    public enum Kind {
        FUEL,
        CELL,
        CONDENSATOR,
        VENT,
        EXCHANGER,
        REFLECTOR
    }

    /**
     * What a component does. {@code capacity} is the heat it holds, or for a reflector the pulses
     * it lasts. {@code rods} counts a fuel part's rods. {@code partRate} is a vent's self-cooling
     * or an exchanger's transfer per neighbour. {@code hullRate} is the heat a vent or condensator
     * draws from the hull, or an exchanger's transfer with the hull.
     */
    public record Profile(Kind kind, int capacity, int rods, int partRate, int hullRate) {
        public Profile {
            Objects.requireNonNull(kind, "kind");
            if (capacity < 0 || rods < 0 || partRate < 0 || hullRate < 0) {
                throw new IllegalArgumentException("Invalid reactor profile");
            }
        }

        public static Profile fuel(int rods) {
            return new Profile(Kind.FUEL, 0, rods, 0, 0);
        }

        public static Profile cell(int capacity) {
            return new Profile(Kind.CELL, capacity, 0, 0, 0);
        }

        public static Profile condensator(int capacity, int absorption) {
            return new Profile(Kind.CONDENSATOR, capacity, 0, 0, absorption);
        }

        public static Profile vent(int capacity, int selfCooling, int hullDraw) {
            return new Profile(Kind.VENT, capacity, 0, selfCooling, hullDraw);
        }

        public static Profile exchanger(int capacity, int toParts, int toHull) {
            return new Profile(Kind.EXCHANGER, capacity, 0, toParts, toHull);
        }

        public static Profile reflector(int pulses) {
            return new Profile(Kind.REFLECTOR, pulses, 0, 0, 0);
        }

        /** Cells, condensators, vents and exchangers hold heat; fuel and reflectors do not. */
        public boolean storesHeat() {
            return kind == Kind.CELL || kind == Kind.CONDENSATOR || kind == Kind.VENT || kind == Kind.EXCHANGER;
        }
    }

    /**
     * A component in a slot. {@code stored} is its heat, or a reflector's pulses taken so far;
     * {@code remaining} is the cycles of fuel left.
     */
    public record Part(Profile profile, int stored, int remaining) {
        public Part {
            Objects.requireNonNull(profile, "profile");
        }
    }

    /**
     * The grid after the cycle (melted and worn-out parts become null), the hull, the output, the
     * heat the fuel made and the heat the vents let out.
     */
    public record Result(Part[] parts, long hullHeat, long maxHullHeat, double euPerTick,
                         long generatedHeat, long emittedHeat) {
    }

    /**
     * Runs one cycle. With {@code enabled} false the fuel does nothing (no EU, heat, pulses or
     * burn-up) while exchangers, condensators and vents still work. Slots outside the active
     * columns are passed through untouched.
     */
    public static Result step(Part[] grid, int columns, long hullHeat, boolean enabled) {
        // Columns are clamped to 0..9 and a negative hull to 0, so the phases never index past the
        // stride.
        Cycle c = new Cycle(grid, Math.max(0, Math.min(STRIDE, columns)), Math.max(0, hullHeat));
        if (enabled) {
            c.fuel();
        }
        c.exchangers();
        c.condensators();
        c.vents();
        return c.result();
    }

    /** Working state of one step: heat and fuel per slot, and which slots still hold a part. */
    private static final class Cycle {
        /**
         * The input grid is only read; all changes go into the arrays below and into new Parts.
         */
        final Part[] in;
        final int columns;
        final int[] stored;
        final int[] remaining;
        final boolean[] gone;
        long hull;
        double eu;
        long generated;
        long emitted;

        Cycle(Part[] grid, int columns, long hull) {
            this.in = grid;
            this.columns = columns;
            this.hull = hull;
            // These arrays span the whole grid, inactive slots included, so any index i can be
            // used with them directly.
            this.stored = new int[grid.length];
            this.remaining = new int[grid.length];
            this.gone = new boolean[grid.length];
            for (int i = 0; i < grid.length; i++) {
                if (grid[i] != null) {
                    stored[i] = grid[i].stored();
                    remaining[i] = grid[i].remaining();
                }
            }
        }

        boolean active(int i) {
            // Every phase goes through this check, so a part that melted earlier in the step takes
            // no further part.
            return i >= 0 && i < in.length && i % STRIDE < columns && in[i] != null && !gone[i];
        }

        boolean is(int i, Kind kind) {
            return active(i) && in[i].profile().kind() == kind;
        }

        int capacity(int i) {
            return in[i].profile().capacity();
        }

        /** Up, left, right, down; -1 where the grid or the active columns end. */
        int[] neighbours(int i) {
            int column = i % STRIDE;
            // Up and down can fall outside the grid, and left and right stop at the active
            // columns. Callers must bounds-check or use active().
            return new int[] {i - STRIDE, column > 0 ? i - 1 : -1, column + 1 < columns ? i + 1 : -1, i + STRIDE};
        }

        /** A fuel part pulses its neighbours only while it still has fuel. */
        boolean pulses(int i) {
            return (is(i, Kind.FUEL) && remaining[i] > 0) || is(i, Kind.REFLECTOR);
        }

        /**
         * Adds heat to a part. A condensator takes only what fits and the rest goes to the hull; it
         * never melts. Any other part pushed over its capacity melts, and its heat goes with it.
         */
        void give(int i, long heat) {
            if (is(i, Kind.CONDENSATOR)) {
                // The remaining room caps this, so a condensator only fills to capacity. The
                // overflow still counts toward the hull, even past its ceiling.
                long taken = Math.min(heat, capacity(i) - stored[i]);
                stored[i] += (int) taken;
                hull += heat - taken;
                return;
            }
            // Summing as a long keeps a large heat from wrapping the int before the capacity
            // check.
            long total = stored[i] + heat;
            if (total > capacity(i)) {
                // A melted part's stored heat and this heat both vanish. None of it reaches the
                // hull.
                gone[i] = true;
                stored[i] = 0;
            } else {
                stored[i] = (int) total;
            }
        }

        /**
         * Each rod gets 1 + rods / 2 pulses of its own (1, 2 and 3 for single, dual and quad
         * parts) plus one per neighbouring fuel part or reflector; every pulse is 5 EU/t and the rod
         * heats by 2 p (p + 1), so a lone single rod gives 5 EU/t and 4 heat. The neighbours are
         * counted before anything changes this cycle, as in IC2; the callers say nothing about it.
         */
        void fuel() {
            // This is a snapshot taken before any rod burns or reflector wears out. A rod spent or
            // a reflector worn in this loop still counts as pulsing for the later slots.
            boolean[] pulsing = new boolean[in.length];
            for (int i = 0; i < in.length; i++) {
                pulsing[i] = pulses(i);
            }
            for (int i = 0; i < in.length; i++) {
                if (!is(i, Kind.FUEL) || remaining[i] <= 0) {
                    continue;
                }
                int rods = in[i].profile().rods();
                int around = 0;
                for (int n : neighbours(i)) {
                    if (n >= 0 && n < in.length && pulsing[n]) {
                        around++;
                    }
                }
                // For example, a dual rod (rods 2) beside one other fuel part has p = 3. It gives
                // 2 * 3 * 5 = 30 EU/t and 2 * 2 * 3 * 4 = 48 heat.
                long p = 1 + rods / 2 + around;
                eu += (double) rods * p * EU_PER_PULSE;
                long heat = rods * 2L * p * (p + 1);
                generated += heat;
                spread(i, heat);
                // Every rod pulses each reflector beside it once, and that pulse wears the
                // reflector by one.
                for (int n : neighbours(i)) {
                    if (is(n, Kind.REFLECTOR)) {
                        // A reflector's count may pass its capacity here; it is removed only after
                        // all fuel has run.
                        stored[n] += rods;
                    }
                }
                // Fuel burns one cycle per step whatever the number of rods.
                remaining[i]--;
            }
            for (int i = 0; i < in.length; i++) {
                // Worn out at its capacity, as the neutron reflector item empties its stack.
                if (is(i, Kind.REFLECTOR) && stored[i] >= capacity(i)) {
                    gone[i] = true;
                }
            }
        }

        /**
         * Splits the heat evenly over the neighbours that hold heat, the remainder going to the
         * first of them; with no such neighbour it all goes to the hull. For example 4 heat over 3
         * vents gives 2, 1 and 1.
         */
        void spread(int i, long heat) {
            // A slot has at most four neighbours.
            int[] takers = new int[4];
            int count = 0;
            for (int n : neighbours(i)) {
                if (active(n) && in[n].profile().storesHeat()) {
                    takers[count++] = n;
                }
            }
            if (count == 0) {
                hull += heat;
                return;
            }
            long share = heat / count;
            for (int k = 0; k < count; k++) {
                // The first taker is the first found in up, left, right, down order.
                give(takers[k], share + (k == 0 ? heat % count : 0));
            }
        }

        /**
         * An exchanger moves heat from the fuller side (by fraction of capacity) to the emptier,
         * never past the level point: up to partRate with each heat-holding neighbour, then up to
         * hullRate with the hull. Condensators only take heat, never give it back.
         */
        void exchangers() {
            for (int i = 0; i < in.length; i++) {
                if (!is(i, Kind.EXCHANGER)) {
                    continue;
                }
                Profile self = in[i].profile();
                for (int n : neighbours(i)) {
                    // Taking heat from the previous neighbour may have melted this exchanger, and
                    // a melted one moves no more heat.
                    if (!is(i, Kind.EXCHANGER)) {
                        break;
                    }
                    if (!active(n) || !in[n].profile().storesHeat()) {
                        continue;
                    }
                    long move = level(stored[i], capacity(i), stored[n], capacity(n), self.partRate());
                    if (move > 0) {
                        stored[i] -= (int) move;
                        give(n, move);
                    } else if (move < 0 && !is(n, Kind.CONDENSATOR)) {
                        // move is negative here, so this lowers the neighbour's heat.
                        stored[n] += (int) move;
                        give(i, -move);
                    }
                }
                if (is(i, Kind.EXCHANGER)) {
                    // The hull is levelled against its fixed ceiling as capacity.
                    long move = level(stored[i], capacity(i), hull, MAX_HULL_HEAT, self.hullRate());
                    if (move > 0) {
                        stored[i] -= (int) move;
                        hull += move;
                    } else if (move < 0) {
                        // A hull past its ceiling can push an exchanger past its own and melt it.
                        hull += move;
                        give(i, -move);
                    }
                }
            }
        }

        /**
         * Heat to move from a to b (negative: from b to a) to bring both to the same fraction of
         * capacity, at most {@code limit}. For example 100/1000 against 0/1000 levels at 50.
         */
        static long level(long a, long capA, long b, long capB, int limit) {
            if (capA + capB <= 0) {
                return 0;
            }
            // Integer division truncates toward zero. For example, 300/1000 against 0/500 gives
            // 100, leaving 200/1000 and 100/500, both at 20%.
            long even = (a * capB - b * capA) / (capA + capB);
            return Math.max(-limit, Math.min(limit, even));
        }

        /**
         * A condensator's absorption is read as the heat it draws from the hull each cycle, the way
         * a vent's hull draw works; the callers say no more than the number.
         */
        void condensators() {
            for (int i = 0; i < in.length; i++) {
                if (is(i, Kind.CONDENSATOR)) {
                    // The draw is bounded by the rate, the hull and the free room, so this phase
                    // never melts a condensator.
                    long draw = Math.min(in[i].profile().hullRate(), Math.min(hull, capacity(i) - stored[i]));
                    hull -= draw;
                    stored[i] += (int) draw;
                }
            }
        }

        /** A vent first draws its hull share (which may melt it), then lets out up to partRate. */
        void vents() {
            for (int i = 0; i < in.length; i++) {
                if (!is(i, Kind.VENT)) {
                    continue;
                }
                // The draw never exceeds the hull, so the hull stays non-negative. If the drawn
                // heat melts the vent, that heat is lost.
                long draw = Math.min(in[i].profile().hullRate(), hull);
                hull -= draw;
                give(i, draw);
                // A vent that melted on the draw lets nothing out.
                if (is(i, Kind.VENT)) {
                    int out = Math.min(in[i].profile().partRate(), stored[i]);
                    stored[i] -= out;
                    emitted += out;
                }
            }
        }

        Result result() {
            Part[] out = new Part[in.length];
            for (int i = 0; i < in.length; i++) {
                if (in[i] == null || gone[i]) {
                    continue;
                }
                // Slots outside the active columns keep their part exactly as given.
                out[i] = i % STRIDE < columns ? new Part(in[i].profile(), stored[i], remaining[i]) : in[i];
            }
            // This step never ends the reactor; the hull is returned as is, even past
            // MAX_HULL_HEAT.
            return new Result(out, hull, MAX_HULL_HEAT, eu, generated, emitted);
        }
    }
}
