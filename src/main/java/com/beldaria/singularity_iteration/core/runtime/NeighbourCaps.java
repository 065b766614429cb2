package com.beldaria.singularity_iteration.core.runtime;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jetbrains.annotations.Nullable;

/**
 * Per-owner cache of directional capability lookups on neighbouring blocks. An entry is reused while the
 * neighbour's block state and block entity stay the same and it is younger than {@link #RECHECK} ticks.
 */
public final class NeighbourCaps {
    private NeighbourCaps() {}

    /** Ticks a cached answer stays valid. */
    public static final int RECHECK = 100;

    private static final class Slot {
        BlockCapability<?, ?> kind;
        BlockState state;
        /** Compared by identity, so a replaced block entity invalidates the entry. */
        WeakReference<BlockEntity> tile;
        WeakReference<Object> answer;
        long askedAt;
    }

    /**
     * Weak keys let an owner that is never forgotten be collected; the map is not synchronized,
     * which is why only the server thread touches it.
     */
    private static final Map<BlockEntity, Slot[]> SLOTS = new WeakHashMap<>();

    /**
     * @return the capability on the neighbour in {@code face}, or {@code null} when the owner is removed or
     *     not on a server level, the neighbour is unloaded, or it exposes none.
     */
    @Nullable
    public static <T> T get(BlockEntity owner, BlockCapability<T, Direction> capability, Direction face) {
        if (!(owner.getLevel() instanceof ServerLevel level) || owner.isRemoved()) {
            return null;
        }
        BlockPos at = owner.getBlockPos().relative(face);
        if (!level.isLoaded(at)) {
            return null;
        }
        // Off-thread calls skip the cache entirely and are not counted in the performance
        // counters.
        if (!level.getServer().isSameThread()) {
            // The cache is only touched on the server thread; other threads look up directly.
            return level.getCapability(capability, at, face.getOpposite());
        }
        PerfCounters.add(PerfCounters.Kind.CAP_LOOKUPS);
        BlockState state = level.getBlockState(at);
        // Only states that declare a block entity fetch one, so a plain block compares as a null
        // tile.
        BlockEntity tile = state.hasBlockEntity() ? level.getBlockEntity(at) : null;
        // Twelve slots: indexes 0..5 hold the first capability per face, 6..11 the second.
        Slot[] slots = SLOTS.computeIfAbsent(owner, ignored -> new Slot[12]);
        // Two slots per face, matched by capability identity; a third capability reuses the first slot.
        int first = face.ordinal();
        int second = 6 + face.ordinal();
        Slot slot = slots[first] != null && slots[first].kind == capability ? slots[first]
                : slots[second] != null && slots[second].kind == capability ? slots[second] : null;
        long now = level.getGameTime();
        // The second time check rejects entries stamped in the future, for example after the game
        // time was set back.
        Object cached = slot == null || slot.answer == null ? null : slot.answer.get();
        if (slot != null && slot.state == state && slot.tile.get() == tile
                && (slot.answer == null || cached != null)
                && now - slot.askedAt < RECHECK && now >= slot.askedAt) {
            PerfCounters.add(PerfCounters.Kind.CAP_CACHED);
            return (T) cached;
        }
        // Null answers are cached too, so a neighbour without the capability is not asked again
        // until the state, block entity or age changes.
        T answer = level.getCapability(capability, at, state, tile, face.getOpposite());
        if (slot == null) {
            // With both slots taken by other capabilities, the first is overwritten, so three
            // capabilities on one face keep evicting each other.
            int index = slots[first] == null ? first : slots[second] == null ? second : first;
            slot = slots[index] = new Slot();
        }
        slot.kind = capability;
        slot.state = state;
        slot.tile = new WeakReference<>(tile);
        slot.answer = answer == null ? null : new WeakReference<>(answer);
        slot.askedAt = now;
        return answer;
    }

    /** Forgets one owner; owners never forgotten are still released through the map's weak keys. */
    public static void forget(BlockEntity owner) {
        SLOTS.remove(owner);
    }
}
