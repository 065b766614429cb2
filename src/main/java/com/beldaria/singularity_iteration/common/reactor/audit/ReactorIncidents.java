/*
 * Keeps a capped, persisted log of reactor incidents in the overworld's saved data and hands out
 * entries by numeric id. record gathers the blackbox samples, melts and layout, pulls nearby
 * blasts from the overload blast log, runs the accident analyzer and stores everything as one
 * compound tag. The returned id is what dropBlackbox writes into the blackbox item and what idOf
 * reads back. get, all, clear, mayView and open read or reset the same Log instance, which each of
 * them reaches through log(server). The map's insertion order doubles as age order, so trimming
 * and newest-first listing both rely on it.
 */
package com.beldaria.singularity_iteration.common.reactor.audit;

import com.beldaria.singularity_iteration.common.Singularity_Iteration;
import com.beldaria.singularity_iteration.common.item.reactor.mio_icif_reactors;
import com.beldaria.singularity_iteration.common.network.ReactorAuditPacket;
import com.beldaria.singularity_iteration.core.runtime.energy.OverloadBlastLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * 反应堆事故记录。
 *
 * <p>装置每次出事都记一条事件：事故种类、发生时刻、玩家信息、操作参数、分时记录、
 * 布局，以及事故分析得出的结论。记录保存在主世界的世界数据里，最多 64 条，超出时丢弃最旧的；
 * 记录时顺带从爆炸影响日志里取出附近的爆炸，交给事故分析。
 *
 * <ul>
 *   <li>nuclear</li>
 *   <li>local</li>
 *   <li>contained</li>
 *   <li>removed</li>
 * </ul>
 *
 * <p>黑匣子物品以 {@code IncidentId}（写在数据组件里）携带记录编号，本类只管编号与存取。
 * 没有分析结论的记录，{@link #mainCause} 给出 {@code unknown}。
 */
public final class ReactorIncidents {

    private ReactorIncidents() {}

    /**
     * Cap on stored incidents; record evicts from the oldest end once the map grows past it, so
     * recording a 65th entry drops the one inserted first.
     */
    public static final int LIMIT = 64;
    /**
     * Type strings stored under Type; of these, only REMOVED changes behaviour here, by being
     * passed to the analyzer as a flag.
     */
    public static final String NUCLEAR = "nuclear";
    public static final String LOCAL = "local";
    public static final String CONTAINED = "contained";
    public static final String REMOVED = "removed";

    // 黑匣子物品 DataComponents.CUSTOM_DATA 中的键
    public static final String ITEM_ID = "IncidentId";
    /**
     * Cause and time are copied into the item only when the incident still exists at drop time;
     * the id is written on every dropped item.
     */
    public static final String ITEM_CAUSE = "IncidentCause";
    public static final String ITEM_TIME = "IncidentTime";

    /** 传进 {@link #record} 的基础事实，完整产物（含分析结果）由它组装。 */
    public record Facts(String type, long eventTime, @Nullable UUID owner, String ownerName,
                        int powerMillis, String mode, int feedRate, long hull, long maxHull) {}

    /**
     * 记入一条事件。自动带上时间、座标与附近玩家名单，整理黑匣子、跑一遍
     * 事故分析，并取出爆炸影响日志里的附近爆炸。回传编号；世界数据不可用时回传 0。
     */
    public static int record(ServerLevel level, BlockPos pos, ReactorBlackbox box, Facts facts) {
        // With no overworld, nothing is recorded and 0 is returned; dropBlackbox and idOf both
        // treat 0 as no record, since real ids start at 1.
        Log log = log(level.getServer());
        if (log == null) {
            return 0;
        }

        List<ReactorBlackbox.Sample> samples = box.samples();
        List<ReactorBlackbox.Melt> melts = box.melts();

        // 附近 16 格内、事件前 820 tick 以来记下的爆炸
        String dimension = level.dimension().location().toString();
        // Start of the blast window: with eventTime 10000, blasts logged since game time 9180
        // within radius 16 of the block are collected.
        long since = facts.eventTime() - 820L;
        List<ReactorAccidentAnalyzer.Blast> blasts = new ArrayList<>();
        for (OverloadBlastLog.Blast b : OverloadBlastLog.near(dimension,
                pos.getX(), pos.getY(), pos.getZ(), 16, since)) {
            // Copies each logged blast's coordinates and game time into the analyzer's Blast type.
            blasts.add(new ReactorAccidentAnalyzer.Blast(b.x(), b.y(), b.z(), b.gameTime()));
        }

        List<ReactorAccidentAnalyzer.Finding> findings = ReactorAccidentAnalyzer.analyze(
                samples, melts, facts.eventTime(), REMOVED.equals(facts.type()), blasts);

        CompoundTag incident = new CompoundTag();
        // The id is taken before the entry is stored; clear leaves nextId as it is, so later ids
        // keep counting up.
        int id = log.nextId++;
        incident.putInt("Id", id);
        incident.putString("Type", facts.type());
        // Time is wall-clock milliseconds while GameTime is the caller's tick value; dropBlackbox
        // copies the wall-clock one into the item.
        incident.putLong("Time", System.currentTimeMillis());
        incident.putLong("GameTime", facts.eventTime());
        // In-game day counted from 1: a day time of 50000 gives 50000 / 24000 + 1 = 3.
        incident.putLong("Day", level.getDayTime() / 24000L + 1);
        incident.putString("Dim", dimension);
        incident.putInt("X", pos.getX());
        incident.putInt("Y", pos.getY());
        incident.putInt("Z", pos.getZ());
        // Owner is written only when known, which is why mayView checks hasUUID before reading it.
        if (facts.owner() != null) {
            incident.putUUID("Owner", facts.owner());
        }
        incident.putString("OwnerName", facts.ownerName());
        ListTag nearby = new ListTag();
        for (ServerPlayer player : level.players()) {
            // 4096 is 64 squared, so players within 64 blocks of the block centre are listed by
            // profile name; mayView later matches on these names.
            if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 4096.0) {
                nearby.add(StringTag.valueOf(player.getGameProfile().getName()));
            }
        }
        incident.put("Nearby", nearby);

        incident.putInt("Power", facts.powerMillis());
        incident.putString("Mode", facts.mode());
        incident.putInt("Feed", facts.feedRate());
        incident.putLong("Hull", facts.hull());
        incident.putLong("MaxHull", facts.maxHull());

        // Samples and melts are saved from the same lists the analyzer read, so stored findings
        // line up with stored data.
        incident.put("Samples", ReactorBlackbox.saveSamples(samples));
        incident.put("Layout", ReactorBlackbox.saveLayout(box.layout()));
        incident.put("Melts", ReactorBlackbox.saveMelts(melts));

        ListTag found = new ListTag();
        for (ReactorAccidentAnalyzer.Finding finding : findings) {
            CompoundTag entry = new CompoundTag();
            entry.putString("Code", finding.code());
            ListTag args = new ListTag();
            for (String arg : finding.args()) {
                args.add(StringTag.valueOf(arg));
            }
            entry.put("Args", args);
            found.add(entry);
        }
        incident.put("Findings", found);

        // Ids increase, so a new put lands at the end of the LinkedHashMap; the loop removes the
        // first key, the oldest, until the size is back down to LIMIT.
        log.incidents.put(id, incident);
        while (log.incidents.size() > LIMIT) {
            log.incidents.remove(log.incidents.keySet().iterator().next());
        }
        // Marks the saved data for writing; without it the new entry would not be persisted.
        log.setDirty();
        Singularity_Iteration.LOGGER.info("Reactor incident #{} ({}) at {} {}: {}",
                id, facts.type(), dimension, pos.toShortString(), findings.get(0).code());
        return id;
    }

    @Nullable
    public static CompoundTag get(MinecraftServer server, int id) {
        Log log = log(server);
        // Null for an unknown or evicted id, or when the log is unavailable; otherwise the stored
        // tag itself is returned.
        return log == null ? null : log.incidents.get(id);
    }

    /** 全部记录，新的在前。 */
    public static List<CompoundTag> all(MinecraftServer server) {
        Log log = log(server);
        if (log == null) {
            return List.of();
        }
        // Values come out in insertion order and are reversed so the newest id is first; the list
        // is a new one, so callers can change it without touching the log.
        List<CompoundTag> out = new ArrayList<>(log.incidents.values());
        Collections.reverse(out);
        return out;
    }

    /** 清空全部记录，回传清掉的条数。 */
    public static int clear(MinecraftServer server) {
        Log log = log(server);
        if (log == null) {
            return 0;
        }
        // Size is read before clearing so the count of removed entries can be returned.
        int n = log.incidents.size();
        log.incidents.clear();
        log.setDirty();
        return n;
    }

    /** 只有管理员、负责人与事发时在附近的玩家可以查看记录。 */
    public static boolean mayView(ServerPlayer player, CompoundTag incident) {
        // Permission level 2 or higher sees every record; otherwise a matching owner UUID or a
        // name in Nearby grants access.
        if (player.hasPermissions(2)) {
            return true;
        }
        if (incident.hasUUID("Owner") && incident.getUUID("Owner").equals(player.getUUID())) {
            return true;
        }
        ListTag nearby = incident.getList("Nearby", Tag.TAG_STRING);
        String name = player.getGameProfile().getName();
        for (int i = 0; i < nearby.size(); i++) {
            if (name.equals(nearby.getString(i))) {
                return true;
            }
        }
        return false;
    }

    /** 把一条记录的副本发给玩家的客户端查看。 */
    public static void open(ServerPlayer player, CompoundTag incident) {
        // Sends a copy, so changes to the packet's tag do not reach the stored entry.
        PacketDistributor.sendToPlayer(player, new ReactorAuditPacket(incident.copy()));
    }

    /** 首条分析结论的代码；没有结论时为 unknown。 */
    public static String mainCause(CompoundTag incident) {
        ListTag found = incident.getList("Findings", Tag.TAG_COMPOUND);
        // Findings are stored in analyzer order, so index 0 is taken as the main cause.
        return found.isEmpty() ? "unknown" : found.getCompound(0).getString("Code");
    }

    /** 在该位置上方掉落一个带记录编号的黑匣子物品。id<=0 就是没有记录，什么也不做。 */
    public static void dropBlackbox(ServerLevel level, BlockPos pos, int id) {
        // Ids from record are at least 1, and 0 means nothing was recorded.
        if (id <= 0) {
            return;
        }
        // The entry may be gone, evicted or cleared; the item then carries only the id.
        CompoundTag incident = get(level.getServer(), id);
        ItemStack book = new ItemStack(mio_icif_reactors.REACTOR_BLACKBOX.get());
        CompoundTag data = new CompoundTag();
        data.putInt(ITEM_ID, id);
        if (incident != null) {
            data.putString(ITEM_CAUSE, mainCause(incident));
            data.putLong(ITEM_TIME, incident.getLong("Time"));
        }
        book.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        // Spawned at the block's centre one block up, then made invulnerable, unexpiring and
        // glowing, and given a small upward push, so it is not destroyed or despawned and stands
        // out.
        ItemEntity drop = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, book);
        drop.setInvulnerable(true);
        drop.setUnlimitedLifetime();
        drop.setGlowingTag(true);
        drop.setDeltaMovement(0, 0.25, 0);
        level.addFreshEntity(drop);
    }

    public static int idOf(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Missing custom data and a missing key both give 0, the no-record value.
        return data == null ? 0 : data.copyTag().getInt(ITEM_ID);
    }

    // ---- 世界数据 ----

    static final class Log extends SavedData {
        /**
         * Name of the saved-data entry in the overworld's data storage.
         */
        private static final String NAME = "mio_icif_reactor_incidents";

        /**
         * Next id to hand out; it starts at 1 so that 0 stays free to mean no record.
         */
        int nextId = 1;
        /**
         * Keyed by id in insertion order; record relies on this order for eviction and all() for
         * newest-first listing.
         */
        final LinkedHashMap<Integer, CompoundTag> incidents = new LinkedHashMap<>();

        static Log load(CompoundTag tag, HolderLookup.Provider registries) {
            Log log = new Log();
            // Math.max turns an absent or zero Next, which getInt reads as 0, into 1.
            log.nextId = Math.max(1, tag.getInt("Next"));
            ListTag list = tag.getList("Incidents", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag incident = list.getCompound(i);
                // Entries are reinserted in saved order, and save writes them in map order, so age
                // order survives a reload.
                log.incidents.put(incident.getInt("Id"), incident);
            }
            return log;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putInt("Next", nextId);
            ListTag list = new ListTag();
            for (CompoundTag incident : incidents.values()) {
                list.add(incident);
            }
            tag.put("Incidents", list);
            return tag;
        }
    }

    @Nullable
    static Log log(MinecraftServer server) {
        // Always the overworld's store, so incidents from every dimension share one log.
        ServerLevel overworld = server.overworld();
        if (overworld == null) {
            return null;
        }
        // Loads the saved Log if one exists, otherwise creates an empty one; the null data-fix
        // type means no data fixing is applied.
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(Log::new, Log::load, null), Log.NAME);
    }
}
