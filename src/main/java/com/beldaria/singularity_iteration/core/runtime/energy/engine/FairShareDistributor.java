/*
 * Splits source budgets among reachable receivers in fixed-point units, then reports per-source
 * debits, per-receiver credits, line loss and per-pair deliveries. allocate first picks, for each
 * source and receiver, the cheapest admissible domain route, then groups sources into pools and
 * hands each pool's budget out over four demand stages with a max-min fair plan. Payments within a
 * pool are drawn from members in order, and the shared budget, room, rate and relay arrays carry
 * over from pool to pool and stage to stage, so earlier pools in the rotated source order are
 * served first. The result is checked so that debits equal credits plus loss.
 */
package com.beldaria.singularity_iteration.core.runtime.energy.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

/**
 * Max-min fair allocation of source energy to receivers reached over domain routes.
 */
public final class FairShareDistributor {
    /**
     * Number of fractional bits in the coarse fixed-point form used for all planning arithmetic.
     */
    public static final int COARSE_BITS = 24;

    /**
     * Distance between the coarse fraction bits and their place in an EnergyAmount fraction;
     * toCoarse shifts right by it and fromCoarse shifts left.
     */
    private static final int SHIFT = 28;
    private static final long COARSE_MASK = (1L << COARSE_BITS) - 1L;
    /**
     * A whole part at or above 2^38 would, once shifted by 24 bits, reach 2^62, so such amounts
     * are clamped in toCoarse.
     */
    private static final long MAX_WHOLE = 1L << (62 - COARSE_BITS);

    private FairShareDistributor() {
    }

    /**
     * LOSSLESS ignores route loss and accepts every reachable route; PROPORTIONAL charges loss as
     * a fraction of the credit and drops routes whose fraction would reach one.
     */
    public enum LineLoss {
        LOSSLESS,
        PROPORTIONAL
    }

    /**
     * packet must be positive because it divides route loss into a fraction; sourceClass is 0 or 1
     * and decides which rotation group the source is ordered in.
     */
    public record Source(EnergyAmount budget, long packet, int sourceClass) {
        public Source {
            Objects.requireNonNull(budget, "budget");
            if (packet <= 0L || sourceClass < 0 || sourceClass > 1) {
                throw new IllegalArgumentException("Invalid fair-share source");
            }
        }
    }

    /**
     * rated may be null, meaning no rate cap; relay only limits class 1 receivers in stage 0.
     */
    public record Receiver(EnergyAmount room, EnergyAmount rated, int receiverClass, EnergyAmount relay) {
        public Receiver {
            Objects.requireNonNull(room, "room");
            if (receiverClass < 0 || receiverClass > 1) {
                throw new IllegalArgumentException("Invalid fair-share receiver");
            }
            relay = relay == null ? EnergyAmount.ZERO : relay;
        }

        public Receiver(EnergyAmount room, EnergyAmount rated, int receiverClass) {
            this(room, rated, receiverClass, EnergyAmount.ZERO);
        }
    }

    public record Delivery(
        int domain,
        int entry,
        int source,
        int receiver,
        EnergyAmount credit,
        EnergyAmount pathLoss,
        double voltage
    ) {
        /**
         * Total taken from the source for this delivery, the same amount allocate subtracted from
         * the payer's budget.
         */
        public EnergyAmount sourceDebit() {
            return credit.add(pathLoss);
        }
    }

    /**
     * Result of one allocate call; debit and credit are indexed by source and receiver position in
     * the input lists.
     */
    public static final class Round {
        private final EnergyAmount[] debits;
        private final EnergyAmount[] credits;
        private final EnergyAmount dissipated;
        private final List<Delivery> deliveries;

        private Round(
            EnergyAmount[] debits,
            EnergyAmount[] credits,
            EnergyAmount dissipated,
            List<Delivery> deliveries
        ) {
            this.debits = debits;
            this.credits = credits;
            this.dissipated = dissipated;
            // List.copyOf gives an unmodifiable list, so callers cannot change the deliveries.
            this.deliveries = List.copyOf(deliveries);
        }

        public EnergyAmount debit(int source) {
            return debits[source];
        }

        public EnergyAmount credit(int receiver) {
            return credits[receiver];
        }

        public EnergyAmount dissipated() {
            return dissipated;
        }

        public List<Delivery> deliveries() {
            return deliveries;
        }

        public int sourceCount() {
            return debits.length;
        }

        public int receiverCount() {
            return credits.length;
        }
    }

    /**
     * Record equality would compare the array by reference, so equals and hashCode are overridden
     * to compare the linked receiver contents, letting sources with the same class and same
     * receiver set merge into one pool.
     */
    private record PoolKey(int sourceClass, int[] linked) {
        @Override
        public boolean equals(Object other) {
            return other instanceof PoolKey key
                && key.sourceClass == sourceClass
                && Arrays.equals(key.linked, linked);
        }

        @Override
        public int hashCode() {
            return 31 * sourceClass + Arrays.hashCode(linked);
        }
    }

    // Converts to fixed point with COARSE_BITS fractional bits, saturating very large amounts.
    static long toCoarse(EnergyAmount amount) {
        // Example: whole 3 and a fraction whose bits from 28 up hold 0x800000 give (3 << 24) |
        // 0x800000, that is 3.5 in coarse units.
        if (amount.whole() >= MAX_WHOLE) {
            return 1L << 62;
        }
        return (amount.whole() << COARSE_BITS) | (amount.fraction() >>> SHIFT);
    }

    static EnergyAmount fromCoarse(long value) {
        if (value < 0L) {
            throw new IllegalArgumentException("Negative planned energy");
        }
        // Fraction bits below SHIFT were dropped by toCoarse, so a round trip can lose up to that
        // precision but never adds energy.
        return new EnergyAmount(value >>> COARSE_BITS, (value & COARSE_MASK) << SHIFT);
    }

    public static Round allocate(
        List<Source> sources,
        List<DomainDistributor.Domain> domains,
        int[] contacts,
        List<Receiver> receivers,
        List<DomainDistributor.SharedStorage> shared,
        LineLoss loss,
        long rotation
    ) {
        Objects.requireNonNull(loss, "loss");
        int sourceCount = sources.size();
        int receiverCount = receivers.size();
        // contacts maps each receiver to the route point that RouteCosts is queried with, so it
        // must align with receivers.
        if (contacts.length != receiverCount) {
            throw new IllegalArgumentException("Receiver vector lengths");
        }
        // A source may be bound to at most one receiver and a receiver to at most one source; -1
        // marks an unbound source.
        int[] ownReceiver = new int[sourceCount];
        Arrays.fill(ownReceiver, -1);
        boolean[] bound = new boolean[receiverCount];
        for (DomainDistributor.SharedStorage binding : shared) {
            if (binding.source() >= sourceCount || binding.receiver() >= receiverCount
                || ownReceiver[binding.source()] >= 0 || bound[binding.receiver()]) {
                throw new IllegalArgumentException("Invalid shared storage binding");
            }
            ownReceiver[binding.source()] = binding.receiver();
            bound[binding.receiver()] = true;
        }
        long[] packet = new long[sourceCount];
        int[] sourceClass = new int[sourceCount];
        long[] budget = new long[sourceCount];
        long[] initialBudget = new long[sourceCount];
        for (int i = 0; i < sourceCount; i++) {
            Source source = sources.get(i);
            packet[i] = source.packet();
            sourceClass[i] = source.sourceClass();
            budget[i] = toCoarse(source.budget());
            initialBudget[i] = budget[i];
        }
        int[] receiverClass = new int[receiverCount];
        long[] room = new long[receiverCount];
        long[] initialRoom = new long[receiverCount];
        long[] rateLeft = new long[receiverCount];
        long[] relayLeft = new long[receiverCount];
        for (int r = 0; r < receiverCount; r++) {
            Receiver receiver = receivers.get(r);
            receiverClass[r] = receiver.receiverClass();
            room[r] = toCoarse(receiver.room());
            initialRoom[r] = room[r];
            // -1 marks an unrated receiver; stageDemand then uses room alone.
            rateLeft[r] = receiver.rated() == null ? -1L : toCoarse(receiver.rated());
            // Class 0 receivers get no relay allowance because stage 0 uses their rated demand
            // directly.
            relayLeft[r] = receiver.receiverClass() == 1 ? toCoarse(receiver.relay()) : 0L;
        }
        // linkDomain is -1 where no route was found; otherwise linkDomain, linkEntry and linkLoss
        // record the chosen route's domain, entry and loss in thousandths.
        int[][] linkDomain = new int[sourceCount][receiverCount];
        int[][] linkEntry = new int[sourceCount][receiverCount];
        long[][] linkLoss = new long[sourceCount][receiverCount];
        for (int source = 0; source < sourceCount; source++) {
            Arrays.fill(linkDomain[source], -1);
        }
        for (int domain = 0; domain < domains.size(); domain++) {
            DomainDistributor.Domain value = domains.get(domain);
            for (int entry = 0; entry < value.sources.length; entry++) {
                int source = value.sources[entry];
                if (source < 0 || source >= sourceCount) {
                    throw new IllegalArgumentException("Invalid domain source");
                }
                RouteCosts route = value.routes.get(entry);
                // multiplyExact throws ArithmeticException if packet is too large to scale by
                // 1000.
                long den = Math.multiplyExact(1000L, packet[source]);
                for (int receiver = 0; receiver < receiverCount; receiver++) {
                    // A source never sends to the receiver bound to it as shared storage.
                    if (receiver == ownReceiver[source] || !route.reaches(contacts[receiver])) {
                        continue;
                    }
                    long milli = route.lossMilliTo(contacts[receiver]);
                    if (milli < 0L) {
                        throw new IllegalArgumentException("Negative route loss");
                    }
                    // In PROPORTIONAL mode a route with milli >= 1000 * packet would cost at least
                    // as much loss as credit, so it is skipped.
                    if (loss != LineLoss.PROPORTIONAL || milli < den) {
                        long effective = loss == LineLoss.LOSSLESS ? 0L : milli;
                        // The lowest loss wins and ties keep the earlier domain and entry; in
                        // LOSSLESS mode every loss is 0, so the first reachable route is kept.
                        if (linkDomain[source][receiver] < 0 || effective < linkLoss[source][receiver]) {
                            linkDomain[source][receiver] = domain;
                            linkEntry[source][receiver] = entry;
                            linkLoss[source][receiver] = effective;
                        }
                    }
                }
            }
        }
        int[][] linked = new int[sourceCount][];
        double[][] fraction = new double[sourceCount][];
        for (int source = 0; source < sourceCount; source++) {
            int count = 0;
            for (int receiver = 0; receiver < receiverCount; receiver++) {
                if (linkDomain[source][receiver] >= 0) {
                    count++;
                }
            }
            linked[source] = new int[count];
            fraction[source] = new double[count];
            double den = 1000.0 * packet[source];
            int at = 0;
            for (int receiver = 0; receiver < receiverCount; receiver++) {
                if (linkDomain[source][receiver] >= 0) {
                    linked[source][at] = receiver;
                    // Loss fraction per unit of credit; for example 150 milli with packet 1 gives
                    // 0.15.
                    fraction[source][at++] = linkLoss[source][receiver] / den;
                }
            }
        }
        // Class 0 sources come before class 1, each group rotated by rotation, so the rotation
        // changes which pool is served first.
        int[] order = sourceOrder(sourceClass, rotation);
        // Lossless pools share one budget, and each lossy source forms its own pool.
        int[][] pools = pools(order, sourceClass, linked, fraction);
        long[] debits = new long[sourceCount];
        long[] credits = new long[receiverCount];
        long lossTotal = 0L;
        long[][] pairCredit = new long[sourceCount][];
        long[][] pairLoss = new long[sourceCount][];
        // Holds the current pool's demand per receiver; the payment loop reads it to skip
        // receivers with nothing to take.
        long[] demand = new long[receiverCount];
        // Stages 0 to 3 run in order across every pool, so all rated demand of class 0 receivers
        // and the relay-limited part of class 1 receivers is served before any receiver's unrated
        // room.
        for (int stage = 0; stage < 4; stage++) {
            for (int[] pool : pools) {
                long poolBudget = 0L;
                for (int source : pool) {
                    poolBudget = saturatingAdd(poolBudget, budget[source]);
                }
                if (poolBudget <= 0L) {
                    continue;
                }
                // Pool members share class and linked receivers, so the first member's targets and
                // fractions stand for the whole pool.
                int lead = pool[0];
                int[] targets = linked[lead];
                double[] f = fraction[lead];
                long[] want = new long[targets.length];
                boolean any = false;
                for (int c = 0; c < targets.length; c++) {
                    int receiver = targets[c];
                    want[c] = Math.max(0L, stageDemand(
                        stage,
                        receiverClass[receiver],
                        room[receiver],
                        rateLeft[receiver],
                        relayLeft[receiver]
                    ));
                    demand[receiver] = want[c];
                    any |= want[c] > 0L;
                }
                if (!any) {
                    continue;
                }
                // Both planners return want unchanged when the pool can cover it all, and
                // otherwise a max-min share not above want.
                long[] planned = loss == LineLoss.LOSSLESS
                    ? maxMinLossless(want, poolBudget)
                    : maxMinWeighted(want, f, poolBudget);
                int member = 0;
                for (int c = 0; c < targets.length && poolBudget > 0L; c++) {
                    int receiver = targets[c];
                    if (demand[receiver] == 0L) {
                        continue;
                    }
                    // Example: poolBudget 100, f 0.25, credit 90 gives pathLoss 22, and 112 > 100,
                    // so credit becomes floor(100 / 1.25) = 80 and pathLoss min(20, 20) = 20,
                    // spending exactly 100.
                    long credit = Math.min(demand[receiver], planned[c]);
                    long pathLoss = f[c] == 0.0 ? 0L : (long) Math.floor(credit * f[c]);
                    if (credit + pathLoss > poolBudget) {
                        credit = f[c] == 0.0 ? poolBudget : (long) Math.floor(poolBudget / (1.0 + f[c]));
                        pathLoss = f[c] == 0.0
                            ? 0L
                            : Math.min(poolBudget - credit, (long) Math.floor(credit * f[c]));
                    }
                    if (credit <= 0L) {
                        continue;
                    }
                    // Once poolBudget reaches zero the loop stops, leaving later targets unserved
                    // in this stage.
                    poolBudget -= credit + pathLoss;
                    credits[receiver] += credit;
                    room[receiver] -= credit;
                    if (rateLeft[receiver] >= 0L) {
                        rateLeft[receiver] = Math.max(0L, rateLeft[receiver] - credit);
                    }
                    // The relay allowance only shrinks in stage 0, the only stage that reads it.
                    if (stage == 0 && receiverClass[receiver] == 1) {
                        relayLeft[receiver] = Math.max(0L, relayLeft[receiver] - credit);
                    }
                    lossTotal += pathLoss;
                    // The payment loop splits credit and loss over pool members; member is not
                    // reset between receivers, so earlier members are drained before later ones
                    // pay.
                    long creditLeft = credit;
                    long lossLeft = pathLoss;
                    while (creditLeft > 0L || lossLeft > 0L) {
                        while (budget[pool[member]] == 0L) {
                            member++;
                        }
                        int payer = pool[member];
                        long take = Math.min(creditLeft + lossLeft, budget[payer]);
                        // Loss is paid before credit out of each take, so pairLoss records the
                        // first payers as carrying the loss.
                        long lossPart = Math.min(lossLeft, take);
                        long creditPart = take - lossPart;
                        budget[payer] -= take;
                        debits[payer] += take;
                        creditLeft -= creditPart;
                        lossLeft -= lossPart;
                        int own = ownReceiver[payer];
                        // Paying out of a shared-storage source frees the same amount of room in
                        // its bound receiver, which later pools or stages can then fill.
                        if (own >= 0) {
                            room[own] += take;
                        }
                        if (pairCredit[payer] == null) {
                            pairCredit[payer] = new long[receiverCount];
                            pairLoss[payer] = new long[receiverCount];
                        }
                        pairCredit[payer][receiver] += creditPart;
                        pairLoss[payer][receiver] += lossPart;
                    }
                }
                for (int source : pool) {
                    if (budget[source] < 0L) {
                        throw new IllegalStateException("Fair-share source overspent");
                    }
                }
            }
        }
        ArrayList<Delivery> deliveries = new ArrayList<>();
        for (int source = 0; source < sourceCount; source++) {
            if (pairCredit[source] == null) {
                continue;
            }
            for (int receiver = 0; receiver < receiverCount; receiver++) {
                long credit = pairCredit[source][receiver];
                if (credit <= 0L) {
                    continue;
                }
                long pathLoss = pairLoss[source][receiver];
                // Smaller of the receiver's starting room and the source's starting budget, used
                // as a floor on voltage.
                double pushed = fromCoarse(Math.min(initialRoom[receiver], initialBudget[source])).toDouble();
                double debit = fromCoarse(credit + pathLoss).toDouble();
                // Voltage is the larger of the pair's debit and that floor, capped at the source's
                // packet size.
                double voltage = Math.min(packet[source], Math.max(debit, pushed));
                deliveries.add(new Delivery(
                    linkDomain[source][receiver],
                    linkEntry[source][receiver],
                    source,
                    receiver,
                    fromCoarse(credit),
                    fromCoarse(pathLoss),
                    voltage
                ));
            }
        }
        long debitTotal = 0L;
        long creditTotal = 0L;
        EnergyAmount[] debitAmounts = new EnergyAmount[sourceCount];
        EnergyAmount[] creditAmounts = new EnergyAmount[receiverCount];
        for (int source = 0; source < sourceCount; source++) {
            debitTotal = Math.addExact(debitTotal, debits[source]);
            debitAmounts[source] = fromCoarse(debits[source]);
        }
        for (int receiver = 0; receiver < receiverCount; receiver++) {
            creditTotal = Math.addExact(creditTotal, credits[receiver]);
            creditAmounts[receiver] = fromCoarse(credits[receiver]);
        }
        // addExact throws on overflow; otherwise any mismatch between debits and credits plus loss
        // aborts the round with IllegalStateException.
        if (debitTotal != Math.addExact(creditTotal, lossTotal)) {
            throw new IllegalStateException("Fair-share allocation lost energy");
        }
        return new Round(debitAmounts, creditAmounts, fromCoarse(lossTotal), deliveries);
    }

    /**
     * Stage 0 serves rated demand, limited by relay for class 1; stage 1 serves remaining room for
     * class 0; stage 2 serves rated demand for class 1; stage 3 serves remaining room for class 1.
     * Example: room 50, rateLeft 20, relayLeft 5, class 1 gives 5 in stage 0 and 20 in stage 2.
     */
    static long stageDemand(int stage, int receiverClass, long room, long rateLeft, long relayLeft) {
        long rated = rateLeft >= 0L ? Math.min(room, rateLeft) : room;
        return switch (stage) {
            case 0 -> receiverClass == 0 ? rated : Math.min(rated, relayLeft);
            case 1 -> receiverClass == 0 ? room : 0L;
            case 2 -> receiverClass == 1 ? rated : 0L;
            default -> receiverClass == 1 ? room : 0L;
        };
    }

    /**
     * Only used with non-negative operands, where a negative sum means overflow, so it clamps to
     * Long.MAX_VALUE.
     */
    private static long saturatingAdd(long left, long right) {
        long sum = left + right;
        return sum < 0L
            ? Long.MAX_VALUE
            : sum;
    }

    /**
     * Water-filling: small wants are fully met while the rest share what is left equally, and the
     * remainder after integer division adds one unit each to the first over-level entries in want
     * order. Example: want [5, 20, 30] with budget 40 sets level 17 and extra 1, planning [5, 18,
     * 17].
     */
    static long[] maxMinLossless(long[] want, long budget) {
        long total = 0L;
        int count = 0;
        for (long w : want) {
            if (w > 0L) {
                total = saturatingAdd(total, w);
                count++;
            }
        }
        if (total <= budget) {
            return want.clone();
        }
        long[] sorted = new long[count];
        int at = 0;
        for (long w : want) {
            if (w > 0L) {
                sorted[at++] = w;
            }
        }
        Arrays.sort(sorted);
        long left = budget;
        long level = 0L;
        long extra = 0L;
        int remaining = count;
        // Walking wants in ascending order, the first want above an equal share of what is left
        // fixes the level for it and every larger want.
        for (long w : sorted) {
            if (w > left / remaining) {
                level = left / remaining;
                extra = left - level * remaining;
                break;
            }
            left -= w;
            remaining--;
        }
        long[] planned = new long[want.length];
        for (int c = 0; c < want.length; c++) {
            if (want[c] <= 0L) {
                continue;
            }
            if (want[c] <= level) {
                planned[c] = want[c];
            } else {
                planned[c] = level;
                if (extra > 0L) {
                    planned[c]++;
                    extra--;
                }
            }
        }
        return planned;
    }

    /**
     * Like maxMinLossless, except each unit of credit to entry c costs 1 + f[c], so the level is
     * the credit each unsatisfied entry gets when the remaining budget is split by those weights.
     * Example: want [10, 50], f [0, 0.5], budget 40 meets the first fully, leaving 30 over weight
     * 1.5, so level 20 and plan [10, 20] costs 40.
     */
    static long[] maxMinWeighted(long[] want, double[] f, long budget) {
        int n = want.length;
        double cost = 0.0;
        for (int c = 0; c < n; c++) {
            if (want[c] > 0L) {
                cost += want[c] * (1.0 + f[c]);
            }
        }
        if (cost <= budget) {
            return want.clone();
        }
        Integer[] order = new Integer[n];
        int count = 0;
        for (int c = 0; c < n; c++) {
            if (want[c] > 0L) {
                order[count++] = c;
            }
        }
        order = Arrays.copyOf(order, count);
        // Ascending want order lets each fully met entry be removed from the weight before the
        // next is tested.
        Arrays.sort(order, (a, b) -> Long.compare(want[a], want[b]));
        double weight = 0.0;
        for (int c : order) {
            weight += 1.0 + f[c];
        }
        double left = budget;
        double level = Double.MAX_VALUE;
        // Entry c is fully met when giving every remaining entry want[c] still fits the budget;
        // the first that does not fit sets the level.
        for (int c : order) {
            if (want[c] * weight <= left) {
                left -= want[c] * (1.0 + f[c]);
                weight -= 1.0 + f[c];
            } else {
                level = left / weight;
                break;
            }
        }
        long[] planned = new long[n];
        for (int c = 0; c < n; c++) {
            if (want[c] > 0L) {
                // If no entry set the level, floor(Double.MAX_VALUE) becomes Long.MAX_VALUE and
                // every entry receives its want.
                planned[c] = Math.min(want[c], (long) Math.floor(level));
            }
        }
        return planned;
    }

    /**
     * The LinkedHashMap keeps pools in order of each pool's first source in order, and members
     * within a pool in that order too.
     */
    static int[][] pools(int[] order, int[] sourceClass, int[][] linked, double[][] fraction) {
        LinkedHashMap<Object, ArrayList<Integer>> groups = new LinkedHashMap<>();
        for (int source : order) {
            boolean lossless = true;
            for (double value : fraction[source]) {
                if (value != 0.0) {
                    lossless = false;
                    break;
                }
            }
            // The negative Integer -1 - source is unique per source and never equals a PoolKey, so
            // each lossy source forms its own pool.
            Object key = lossless
                ? new PoolKey(sourceClass[source], linked[source])
                : -1 - source;
            groups.computeIfAbsent(key, ignored -> new ArrayList<>()).add(source);
        }
        int[][] result = new int[groups.size()][];
        int at = 0;
        for (ArrayList<Integer> members : groups.values()) {
            result[at++] = members.stream().mapToInt(Integer::intValue).toArray();
        }
        return result;
    }

    /**
     * Returns every index once: class 0 indices first, then class 1, each group rotated.
     */
    static int[] sourceOrder(int[] sourceClass, long rotation) {
        int[] order = new int[sourceClass.length];
        int at = 0;
        for (int wanted = 0; wanted <= 1; wanted++) {
            int size = 0;
            for (int value : sourceClass) {
                if (value == wanted) {
                    size++;
                }
            }
            if (size == 0) {
                continue;
            }
            int[] members = new int[size];
            int m = 0;
            for (int i = 0; i < sourceClass.length; i++) {
                if (sourceClass[i] == wanted) {
                    members[m++] = i;
                }
            }
            // floorMod keeps the start non-negative for any rotation. Example: classes [0, 1, 0,
            // 0] and rotation 4 give class 0 members [0, 2, 3] starting at 1, then [1], so order
            // [2, 3, 0, 1].
            int start = (int) Math.floorMod(rotation, size);
            for (int k = 0; k < size; k++) {
                order[at++] = members[(start + k) % size];
            }
        }
        return order;
    }
}
