/*
 * Turns a recorder's rolling cycle samples (oldest first), recent melts, nearby blasts and a
 * removal flag into an ordered list of findings, each a code plus its numbers as strings. analyze
 * runs a fixed sequence of checks: removal, chamber loss, a blast near the window, the coolant
 * loop's state in the newest sample, a sudden hull spike, a runaway ranked against melted
 * components, added fuel, the feed rate, automation traffic and component saturation. It keeps no
 * state between calls. Times are game ticks, turned into whole seconds at 20 ticks each, and the
 * returned list always holds at least one finding, falling back to "unknown".
 */
package com.beldaria.singularity_iteration.common.reactor.audit;

import com.beldaria.singularity_iteration.core.runtime.reactor.ReactorCycle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Turns the recorder's rolling samples, melts and nearby blasts into a list of
 * causes, each cited with its numbers.
 */
public final class ReactorAccidentAnalyzer {
    private ReactorAccidentAnalyzer() {
    }

    /** A cause. {@code code} names it, {@code args} are its values as strings. */
    public record Finding(String code, List<String> args) {
        /**
         * Each argument goes through String.valueOf, so new Finding("sudden", 40, 120) stores
         * ["40", "120"] and a null argument becomes "null".
         */
        public Finding(String code, Object... args) {
            this(code, Arrays.stream(args).map(String::valueOf).toList());
        }
    }

    public record Blast(int x, int y, int z, long gameTime) {
    }

    /**
     * Samples must be ordered oldest first, because the first and last entries are treated as the
     * window's start and its newest state; eventTime and blast times use the same tick clock as
     * the samples.
     */
    public static List<Finding> analyze(List<ReactorBlackbox.Sample> samples, List<ReactorBlackbox.Melt> melts,
            long eventTime, boolean removed, List<Blast> blasts) {
        ArrayList<Finding> found = new ArrayList<>();
        int n = samples.size();
        ReactorBlackbox.Sample last = n == 0 ? null : samples.get(n - 1);

        if (removed) {
            // With no samples this is percent(0, 0), so a removal is reported as 0%.
            found.add(new Finding("removed", percent(last == null ? 0 : last.hullAfter(),
                    last == null ? 0 : last.maxHull())));
        }
        if (n == 0) {
            if (!removed) {
                found.add(new Finding("unknown"));
            }
            return found;
        }
        ReactorBlackbox.Sample first = samples.get(0);
        // The window starts 20 ticks (one second by seconds()) before the first sample; blasts are
        // matched against it and the automation duration is measured from it.
        long windowStart = first.gameTime() - 20;

        // A shrinking column count means part of the chamber was lost; unloaded
        // neighbours at that moment point at a chunk boundary.
        int lostFrom = -1;
        int lostTo = -1;
        int unloaded = 0;
        int dropped = 0;
        // lostFrom keeps the count before the first drop and lostTo the count after the last, so 9
        // then 7 then 5 columns gives 9 and 5; unloaded takes the largest neighbour count seen at
        // a drop.
        for (int i = 1; i < n; i++) {
            ReactorBlackbox.Sample a = samples.get(i - 1);
            ReactorBlackbox.Sample b = samples.get(i);
            if (b.columns() < a.columns()) {
                if (lostFrom < 0) {
                    lostFrom = a.columns();
                }
                lostTo = b.columns();
                unloaded = Math.max(unloaded, b.unloadedNeighbours());
            }
        }
        // Drops are summed over every sample, not only those where columns shrank.
        for (ReactorBlackbox.Sample s : samples) {
            dropped += s.dropped();
        }

        if (lostFrom >= 0) {
            if (unloaded > 0) {
                found.add(new Finding("chunk_boundary", unloaded, lostFrom, lostTo));
            }
            found.add(new Finding("chamber_lost", lostFrom, lostTo, dropped));
        }

        // Only the first blast in list order that falls inside the window is reported; seconds()
        // turns a blast stamped after eventTime into "0".
        for (Blast blast : blasts) {
            if (blast.gameTime() >= windowStart) {
                found.add(new Finding("grid_blast", seconds(eventTime - blast.gameTime()),
                        blast.x(), blast.y(), blast.z()));
                break;
            }
        }

        // What the last sample says about the loop's health.
        if (last.fluidMode()) {
            // The full-hot-tank case is tested first, so it wins when both conditions hold.
            boolean hotFull = last.fluidCapacity() > 0 && last.hotOut() >= last.fluidCapacity()
                    && last.converted() == 0 && last.emitted() > 0;
            boolean empty = last.coldIn() == 0 && last.converted() == 0 && last.emitted() > 0;
            if (hotFull) {
                found.add(new Finding("coolant_hot_full", last.hotOut(), last.fluidCapacity()));
            } else if (empty) {
                found.add(new Finding("coolant_empty", last.coldIn()));
            }
        } else {
            // Loss is reported only when some earlier sample used liquid cooling and the newest
            // shows neither use nor budget; a cold level of zero reads as "empty", anything else
            // as "hot_full".
            long before = 0;
            for (int i = 0; i < n - 1; i++) {
                before = Math.max(before, samples.get(i).coolUsed());
            }
            if (before > 0 && last.coolUsed() == 0 && last.coolBudget() == 0) {
                found.add(new Finding("liquid_cooling_lost", before, last.coolCold() == 0 ? "empty" : "hot_full"));
            }
        }

        // A sudden spike: the hull was comfortable and is now gone.
        if (n >= 2) {
            ReactorBlackbox.Sample prev = samples.get(n - 2);
            int before = percent(prev.hullAfter(), prev.maxHull());
            int after = percent(last.hullAfter(), last.maxHull());
            // For example, 40% before and 120% after gives ("sudden", 40, 120).
            if (before < 50 && after >= 100) {
                found.add(new Finding("sudden", before, after));
            }
        }

        // A runaway: the hull climbed across consecutive cycles while heat sat unabsorbed.
        int rising = 0;
        // Counts the unbroken run of newest samples whose hull rose during the cycle, stopping at
        // the first that did not.
        for (int i = n - 1; i >= 0 && samples.get(i).hullAfter() > samples.get(i).hullBefore(); i--) {
            rising++;
        }
        Finding runaway = null;
        if (rising >= 3) {
            long generated = 0;
            long removedHeat = 0;
            for (int i = n - rising; i < n; i++) {
                ReactorBlackbox.Sample s = samples.get(i);
                long heatIn = s.generated() + s.excess();
                long componentDelta = i > 0 ? s.componentHeat() - samples.get(i - 1).componentHeat() : 0;
                generated += heatIn;
                // Heat the cycle got rid of is heat in minus hull rise minus component-heat rise,
                // floored at 0: 100 generated plus 20 excess, hull 500 to 560 and components up 30
                // gives 120 - 60 - 30 = 30. The oldest sample has no predecessor, so its component
                // rise counts as 0.
                removedHeat += Math.max(0, heatIn - (s.hullAfter() - s.hullBefore()) - componentDelta);
            }
            // Both figures are per-cycle averages over the run, truncated by integer division.
            runaway = new Finding("heat_runaway", generated / rising, removedHeat / rising, rising);
        }

        // Melted components other than reflectors, summarised by kind.
        Finding melted = null;
        List<ReactorBlackbox.Melt> cooling = melts.stream()
                .filter(m -> m.component().kind() != ReactorCycle.Kind.REFLECTOR.ordinal()).toList();
        if (!cooling.isEmpty()) {
            TreeMap<String, Integer> kinds = new TreeMap<>();
            long firstMelt = Long.MAX_VALUE;
            for (ReactorBlackbox.Melt m : cooling) {
                kinds.merge(kindName(m.component().kind()), 1, Integer::sum);
                firstMelt = Math.min(firstMelt, m.gameTime());
            }
            StringBuilder summary = new StringBuilder();
            // The TreeMap orders kinds by name, giving a summary such as "fuel:2" or several
            // "name:count" pairs joined by commas.
            kinds.forEach((k, v) -> summary.append(summary.length() == 0 ? "" : ",").append(k).append(':').append(v));
            melted = new Finding("component_melted", cooling.size(), summary.toString(),
                    seconds(eventTime - firstMelt));
        }

        // A runaway comes first when there are no melts or it lasted at least five cycles.
        if (runaway != null && (melted == null || rising >= 5)) {
            found.add(runaway);
            if (melted != null) {
                found.add(melted);
            }
        } else {
            if (melted != null) {
                found.add(melted);
            }
            if (runaway != null) {
                found.add(runaway);
            }
        }

        // Only the first and newest rod counts are compared, so rods added and removed again
        // inside the window go unseen.
        if (last.fuelRods() > first.fuelRods()) {
            found.add(new Finding("fuel_added", first.fuelRods(), last.fuelRods()));
        }
        if (last.feeds() > 1 && last.excess() > 0) {
            found.add(new Finding("feed_rate", last.feeds(), last.excess()));
        }

        int in = 0;
        int out = 0;
        for (ReactorBlackbox.Sample s : samples) {
            in += s.automationIn();
            out += s.automationOut();
        }
        if (in + out > 0) {
            // The duration runs from the window start, not from the first sample.
            found.add(new Finding("automation", in, out, seconds(eventTime - windowStart)));
        }

        // Without a positive capacity there is no saturation to report.
        if (last.componentCapacity() > 0) {
            int saturation = percent(last.componentHeat(), last.componentCapacity());
            if (saturation >= 90) {
                found.add(new Finding("component_saturation", saturation));
            }
        }

        if (found.isEmpty()) {
            found.add(new Finding("unknown"));
        }
        return found;
    }

    static int percent(long value, long capacity) {
        // Rounds to the nearest percent and caps the result at 999; 1995 of 2000 gives 99.75,
        // which becomes 100, and a non-positive capacity gives 0.
        return capacity <= 0 ? 0 : (int) Math.min(999, Math.round(value * 100.0 / capacity));
    }

    static String seconds(long ticks) {
        // Negative tick counts become 0; 30 ticks is 1.5, which "%.0f" rounds half up to "2".
        return String.format(java.util.Locale.ROOT, "%.0f", Math.max(0, ticks) / 20.0);
    }

    public static String kindName(int ordinal) {
        ReactorCycle.Kind[] kinds = ReactorCycle.Kind.values();
        // Any ordinal outside the enum, including the -1 used for empty or unrecognised slots,
        // reads as "inert".
        return ordinal >= 0 && ordinal < kinds.length
                ? kinds[ordinal].name().toLowerCase(java.util.Locale.ROOT) : "inert";
    }
}
