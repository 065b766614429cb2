/*
 * Once per server tick, groups the loaded wires into connected sets and finds the energy block
 * entities beside each set. It turns these into the sources, receivers, domains and routes that
 * FairShareDistributor.allocate works on. Wire load and unload calls keep a per-level position set
 * and mark the level dirty, so the flood-fill grouping is rebuilt only after a change. After
 * allocation, sources are debited and receivers credited. Any delivery above a receiver's tier
 * rating destroys that receiver and logs the blast.
 */
package com.beldaria.singularity_iteration.core.runtime.energy.engine;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.WeakHashMap;

import com.beldaria.singularity_iteration.common.block.wire.mio_icif_block_wire;
import com.beldaria.singularity_iteration.core.api.energy.EnergyPacketPolicy;
import com.beldaria.singularity_iteration.core.api.energy.IOverloadFreeEnergySource;
import com.beldaria.singularity_iteration.core.prefab.blockentity.AbstractEnergyBlockEntity;
import com.beldaria.singularity_iteration.core.prefab.blockentity.AbstractEnergyStorageBlockEntity;
import com.beldaria.singularity_iteration.core.runtime.energy.CustomEUEnergyStorage;
import com.beldaria.singularity_iteration.core.runtime.energy.OverloadBlastLog;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Moves EU over wires once per server tick. Connected wires form a domain; the energy block
 * entities touching a domain are its contacts. Every tick the sources' budgets, the receivers'
 * room and the routes between them go to {@link FairShareDistributor#allocate}, whose round is
 * then paid out of the sources and into the receivers.
 */
@EventBusSubscriber(modid = "mio_icif")
public final class DomainDistributor {
    private DomainDistributor() {}

    /** A group of connected wires: the sources that feed it and, per source, the routes it offers. */
    public static final class Domain {
        /**
         * Indexes into the tick-wide source list. The entry at position k pairs with
         * routes.get(k), because both come from the same loop over the domain's source tiles.
         */
        public final int[] sources;
        public final List<RouteCosts> routes;

        Domain(int[] sources, List<RouteCosts> routes) {
            this.sources = sources;
            this.routes = routes;
        }
    }

    /** A storage that is both a source and a receiver: it never routes energy to itself. */
    public record SharedStorage(int source, int receiver) {}

    /** Wires per level, kept by the wires as they load and unload. */
    private static final Map<Level, Set<BlockPos>> WIRES = new WeakHashMap<>();
    /** Levels whose grouping must be rebuilt. */
    private static final Set<Level> DIRTY = java.util.Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * The last flood-fill result per level, reused until the level is marked dirty.
     */
    private static final Map<Level, List<List<BlockPos>>> GROUPS = new WeakHashMap<>();
    /** The buffers the network moved last tick, so the ones that left it get their own control back. */
    private static final Map<Level, Set<AbstractEnergyBlockEntity>> CONTROLLED = new WeakHashMap<>();

    /**
     * The position is stored immutable so that a mutable position reused by the caller cannot
     * change the set's contents.
     */
    public static void wireJoined(Level level, BlockPos pos) {
        WIRES.computeIfAbsent(level, k -> new HashSet<>()).add(pos.immutable());
        invalidate(level);
    }

    public static void wireLeft(Level level, BlockPos pos) {
        Set<BlockPos> wires = WIRES.get(level);
        if (wires != null) {
            wires.remove(pos);
        }
        invalidate(level);
    }

    /**
     * Only flags the level; the regrouping itself happens lazily inside the next tick's call to
     * groups.
     */
    public static void invalidate(Level level) {
        DIRTY.add(level);
    }

    @SubscribeEvent
    static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel() instanceof ServerLevel level) {
            distribute(level);
        }
    }

    /**
     * DIRTY.remove both tests the flag and clears it. The grouping is also built on a level's
     * first tick, when nothing is cached yet.
     */
    private static List<List<BlockPos>> groups(Level level) {
        if (DIRTY.remove(level) || !GROUPS.containsKey(level)) {
            List<List<BlockPos>> groups = new ArrayList<>();
            // Works on a copy so the registered wire set is not emptied by the search.
            Set<BlockPos> left = new HashSet<>(WIRES.getOrDefault(level, Set.of()));
            while (!left.isEmpty()) {
                BlockPos start = left.iterator().next();
                left.remove(start);
                List<BlockPos> group = new ArrayList<>();
                ArrayDeque<BlockPos> queue = new ArrayDeque<>(List.of(start));
                while (!queue.isEmpty()) {
                    BlockPos at = queue.poll();
                    group.add(at);
                    for (Direction d : Direction.values()) {
                        BlockPos next = at.relative(d);
                        // Removing from left both tests membership and marks the wire visited, so
                        // each wire joins exactly one group once. For example, wires at x=0,1,3 on
                        // one row give two groups: {0,1} and {3}.
                        if (left.remove(next)) {
                            queue.add(next);
                        }
                    }
                }
                groups.add(group);
            }
            GROUPS.put(level, groups);
        }
        return GROUPS.get(level);
    }

    /**
     * Builds one flat source list and one flat receiver list for the whole level. A tile that
     * touches several domains still gets a single index, so one budget and one room value are
     * shared across all its domains.
     */
    static void distribute(ServerLevel level) {
        List<AbstractEnergyBlockEntity> sourceTiles = new ArrayList<>();
        List<AbstractEnergyBlockEntity> receiverTiles = new ArrayList<>();
        Map<AbstractEnergyBlockEntity, Integer> sourceIndex = new HashMap<>();
        Map<AbstractEnergyBlockEntity, Integer> receiverIndex = new HashMap<>();
        List<Domain> domains = new ArrayList<>();
        List<FairShareDistributor.Source> sources = new ArrayList<>();
        List<FairShareDistributor.Receiver> receivers = new ArrayList<>();

        Set<AbstractEnergyBlockEntity> controlled = new HashSet<>();
        for (List<BlockPos> group : groups(level)) {
            Set<BlockPos> wires = new HashSet<>(group);
            // The wires each contact touches, in the order they were found.
            Map<AbstractEnergyBlockEntity, List<BlockPos>> touching = new LinkedHashMap<>();
            for (BlockPos wire : group) {
                for (Direction d : Direction.values()) {
                    BlockEntity be = level.getBlockEntity(wire.relative(d));
                    // Removed block entities are skipped so a tile destroyed earlier, for instance
                    // by overload, is not given a fresh index.
                    if (be instanceof AbstractEnergyBlockEntity tile && !be.isRemoved()) {
                        touching.computeIfAbsent(tile, k -> new ArrayList<>()).add(wire);
                    }
                }
            }
            List<Integer> domainSources = new ArrayList<>();
            List<AbstractEnergyBlockEntity> domainSourceTiles = new ArrayList<>();
            for (AbstractEnergyBlockEntity tile : touching.keySet()) {
                CustomEUEnergyStorage storage = tile.getEnergyStorage();
                // Every tile touching a wire is flagged, including tiles in domains skipped below
                // for having no source.
                storage.scexSetNetworkControlled(true);
                controlled.add(tile);
                if (tile.getPowerOutput() > 0L) {
                    // A tile already indexed by an earlier domain keeps its index and budget, and
                    // is only added to this domain's source list.
                    Integer i = sourceIndex.get(tile);
                    if (i == null) {
                        i = sources.size();
                        sourceIndex.put(tile, i);
                        sourceTiles.add(tile);
                        EnergyPacketPolicy policy = tile.packetPolicy();
                        sources.add(new FairShareDistributor.Source(budget(tile, policy), policy.packet(), policy.sourceClass()));
                    }
                    domainSources.add(i);
                    domainSourceTiles.add(tile);
                }
                if (storage.getMaxReceive() > 0L && !receiverIndex.containsKey(tile)) {
                    receiverIndex.put(tile, receivers.size());
                    receiverTiles.add(tile);
                    // Room is capped at the input rate, so a block never takes more in a tick than its rate
                    // allows (a storage may take back what it passed on in the same tick).
                    receivers.add(new FairShareDistributor.Receiver(storage.room().min(EnergyAmount.of(storage.getMaxReceive())),
                            EnergyAmount.of(storage.getMaxReceive()), tile instanceof AbstractEnergyStorageBlockEntity ? 1 : 0));
                }
            }
            // With no source there is nothing to route, so the domain's receivers get no entry in
            // domains.
            if (domainSources.isEmpty()) {
                continue;
            }
            List<RouteCosts> routes = new ArrayList<>();
            for (AbstractEnergyBlockEntity source : domainSourceTiles) {
                // Losses are measured from every wire the source touches, so the cheapest entry
                // point wins.
                Map<BlockPos, Long> loss = pathLoss(level, wires, touching.get(source));
                Map<Integer, Long> reach = new HashMap<>();
                touching.forEach((tile, at) -> {
                    Integer r = receiverIndex.get(tile);
                    // A tile that is both source and receiver never lists itself as a route
                    // target.
                    if (r == null || tile == source) {
                        return;
                    }
                    for (BlockPos wire : at) {
                        Long l = loss.get(wire);
                        // A receiver touching several wires keeps the lowest loss among them. For
                        // example, wires costing 300 and 120 milli-EU give a route cost of 120.
                        if (l != null && (!reach.containsKey(r) || l < reach.get(r))) {
                            reach.put(r, l);
                        }
                    }
                });
                routes.add(new RouteCosts(reach));
            }
            domains.add(new Domain(domainSources.stream().mapToInt(Integer::intValue).toArray(), routes));
        }
        // Tiles flagged last tick but touching no wire now get their own energy control back. This
        // happens before the early return, so it runs even when no domain has a source.
        for (AbstractEnergyBlockEntity left : CONTROLLED.getOrDefault(level, Set.of())) {
            if (!controlled.contains(left)) {
                left.getEnergyStorage().scexSetNetworkControlled(false);
            }
        }
        CONTROLLED.put(level, controlled);
        if (domains.isEmpty()) {
            return;
        }
        List<SharedStorage> shared = new ArrayList<>();
        sourceIndex.forEach((tile, s) -> {
            Integer r = receiverIndex.get(tile);
            if (r != null) {
                shared.add(new SharedStorage(s, r));
            }
        });
        // Contact indexes equal receiver indexes, which is why the route maps above are keyed by
        // receiverIndex values.
        int[] contacts = new int[receivers.size()];
        for (int r = 0; r < contacts.length; r++) {
            contacts[r] = r;
        }
        FairShareDistributor.Round round = FairShareDistributor.allocate(sources, domains, contacts, receivers, shared,
                FairShareDistributor.LineLoss.PROPORTIONAL, level.getGameTime());

        // All debits are paid before any credit, and overload checks come last, after the energy
        // has already moved.
        for (int s = 0; s < sourceTiles.size(); s++) {
            if (!round.debit(s).isZero()) {
                sourceTiles.get(s).getEnergyStorage().scexDebit(round.debit(s));
                sourceTiles.get(s).setChanged();
            }
        }
        for (int r = 0; r < receiverTiles.size(); r++) {
            if (!round.credit(r).isZero()) {
                receiverTiles.get(r).getEnergyStorage().scexCredit(round.credit(r));
                receiverTiles.get(r).setChanged();
            }
        }
        for (FairShareDistributor.Delivery delivery : round.deliveries()) {
            AbstractEnergyBlockEntity source = sourceTiles.get(delivery.source());
            AbstractEnergyBlockEntity receiver = receiverTiles.get(delivery.receiver());
            // A source that implements IOverloadFreeEnergySource and reports ignoresOverload never
            // blows up a receiver, whatever the voltage.
            boolean free = source instanceof IOverloadFreeEnergySource f && f.ignoresOverload();
            // The isRemoved test skips a receiver whose block entity is already marked removed, so
            // several over-tier deliveries to one receiver do not repeat the blast.
            if (!free && !receiver.isRemoved() && delivery.voltage() > receiver.getTier().powerRating) {
                overload(level, receiver);
            }
        }
    }

    /** What the source offers this tick: its stored energy up to its output, whole packets only when its policy says so. */
    private static EnergyAmount budget(AbstractEnergyBlockEntity tile, EnergyPacketPolicy policy) {
        CustomEUEnergyStorage storage = tile.getEnergyStorage();
        // Example: stored 1000.5 EU, max extract 512, power output 400 gives a limit of 400 and a
        // budget of 400.
        long limit = Math.min(storage.getMaxExtract(), tile.getPowerOutput());
        EnergyAmount budget = storage.getExactAmount().min(EnergyAmount.of(limit));
        if (policy.fullPacketsOnly()) {
            // Integer division drops any partial packet. For example, a budget of 400 with a
            // packet of 128 becomes 3 × 128 = 384.
            budget = EnergyAmount.of(budget.whole() / policy.packet() * policy.packet());
        }
        return budget;
    }

    /** Line loss, in milli-EU per packet, from the source's wires to every wire of the domain. */
    private static Map<BlockPos, Long> pathLoss(Level level, Set<BlockPos> wires, List<BlockPos> starts) {
        // Dijkstra-style search in which each wire's own loss is added on entering it, starting
        // wires included. For example, a start wire of 25 followed by one of 40 gives 65 at the
        // second wire. Queue entries for wires already settled are skipped instead of being
        // removed.
        Map<BlockPos, Long> best = new HashMap<>();
        PriorityQueue<Map.Entry<BlockPos, Long>> queue = new PriorityQueue<>(Map.Entry.comparingByValue());
        for (BlockPos start : starts) {
            queue.add(Map.entry(start, lossOf(level, start)));
        }
        while (!queue.isEmpty()) {
            Map.Entry<BlockPos, Long> e = queue.poll();
            if (best.containsKey(e.getKey())) {
                continue;
            }
            best.put(e.getKey(), e.getValue());
            for (Direction d : Direction.values()) {
                BlockPos next = e.getKey().relative(d);
                if (wires.contains(next) && !best.containsKey(next)) {
                    queue.add(Map.entry(next, e.getValue() + lossOf(level, next)));
                }
            }
        }
        return best;
    }

    private static long lossOf(Level level, BlockPos wire) {
        // A position whose block is not a mio_icif_block_wire, such as a wire replaced before its
        // unload call arrived, adds no loss.
        return level.getBlockState(wire).getBlock() instanceof mio_icif_block_wire w ? w.lossMilli() : 0L;
    }

    /** A packet above the receiver's tier blows the receiver up. */
    private static void overload(ServerLevel level, AbstractEnergyBlockEntity receiver) {
        // The blast is logged under the dimension id with the current game time before the block
        // is removed, so nearby-blast queries see it.
        BlockPos pos = receiver.getBlockPos();
        OverloadBlastLog.record(level.dimension().location().toString(), pos.getX(), pos.getY(), pos.getZ(),
                level.getGameTime());
        level.removeBlock(pos, false);
    }
}
