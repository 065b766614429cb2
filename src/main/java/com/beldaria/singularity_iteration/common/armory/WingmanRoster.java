/*
 * Keeps a saved record of each wingman's owner, dimension, position and set number, stored once in
 * the overworld's data storage whatever dimension the wingman is in. Entries are keyed by wingman
 * id and kept in insertion order, which doubles as age order. Recording a wingman pushes it to the
 * newest spot and then evicts that owner's oldest entries beyond the per-owner cap. The record is
 * written as a list of compound tags and rebuilt from them, dropping malformed ones.
 */
package com.beldaria.singularity_iteration.common.armory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Saved record of wingmen per owner: dimension, position and set.
 *
 * Lives in the overworld's DataStorage.
 */
public final class WingmanRoster extends SavedData {

    static final String NAME = "mio_icif_wingman_roster";

    /** Most entries kept per owner. */
    static final int MAX_PER_OWNER = 8;

    public record Entry(UUID wingman, UUID owner, ResourceKey<Level> dimension, Vec3 pos, int set) {}

    /**
     * Keyed by wingman id, so each wingman has at most one entry; the insertion order is the order
     * used for eviction, lookup results and saving.
     */
    private final Map<UUID, Entry> entries = new LinkedHashMap<>();

    public static @Nullable WingmanRoster get(@Nullable MinecraftServer server) {
        if (server == null) return null;
        // Always the overworld's store, whatever dimension the wingman is in.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(WingmanRoster::new, WingmanRoster::load, null),
                NAME);
    }

    /** Record a wingman. */
    void put(Entry entry) {
        // Removing before putting moves a re-recorded wingman to the end, because a plain put on
        // an existing key keeps its old position.
        entries.remove(entry.wingman());
        entries.put(entry.wingman(), entry);
        // Cap entries per owner; the oldest insertions go first.
        int count = 0;
        for (Entry e : entries.values()) if (e.owner().equals(entry.owner())) count++;
        Iterator<Entry> it = entries.values().iterator();
        // For example, an owner with 8 entries gains a 9th: count is 9, the first match in
        // iteration order is that owner's oldest and is removed, count drops to 8 and the loop
        // stops. The new entry, being last, is kept.
        while (it.hasNext() && count > MAX_PER_OWNER) {
            if (it.next().owner().equals(entry.owner())) {
                it.remove();
                count--;
            }
        }
        setDirty();
    }

    /** Forget a wingman. */
    void remove(UUID wingman) {
        if (entries.remove(wingman) != null) setDirty();
    }

    /**
     * Builds a new list each call, oldest first; an owner with no entries gets an empty list.
     */
    public List<Entry> of(UUID owner) {
        List<Entry> out = new ArrayList<>();
        for (Entry e : entries.values()) if (e.owner().equals(owner)) out.add(e);
        return out;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Entry e : entries.values()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("W", e.wingman());
            t.putUUID("O", e.owner());
            t.putString("D", e.dimension().location().toString());
            t.putDouble("X", e.pos().x);
            t.putDouble("Y", e.pos().y);
            t.putDouble("Z", e.pos().z);
            t.putInt("S", e.set());
            list.add(t);
        }
        tag.put("Wingmen", list);
        return tag;
    }

    static WingmanRoster load(CompoundTag tag, HolderLookup.Provider registries) {
        WingmanRoster roster = new WingmanRoster();
        for (Tag raw : tag.getList("Wingmen", Tag.TAG_COMPOUND)) {
            // Entries lacking either id are skipped; missing coordinates or set number read back
            // as zero.
            if (!(raw instanceof CompoundTag t) || !t.hasUUID("W") || !t.hasUUID("O")) continue;
            ResourceLocation dim = ResourceLocation.tryParse(t.getString("D"));
            if (dim == null) continue; // unparseable dimension id
            Entry e = new Entry(
                    t.getUUID("W"), t.getUUID("O"),
                    ResourceKey.create(Registries.DIMENSION, dim),
                    new Vec3(t.getDouble("X"), t.getDouble("Y"), t.getDouble("Z")),
                    t.getInt("S"));
            // Entries go straight into the map here, so the per-owner cap is not applied on load.
            roster.entries.put(e.wingman(), e);
        }
        return roster;
    }
}
