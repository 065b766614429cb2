/*
 * Serves a commanding player's wingman requests on the server: handle checks the action and its
 * payload, posts a cancellable ArmoryEvent, then applies the order or mode to each selected
 * wingman and answers with an effect packet, a sound and an action-bar message. quantumRecall
 * spends coherence and sets a cooldown. It discards loaded wingmen at once, and for roster entries
 * elsewhere it forces their chunk to load and files a PENDING entry that onServerTick resolves
 * each tick. The player's WingmanCommandState is shared: handle and quantumRecall set syncTimer to
 * 100 so the next onPlayerTick sends a squad packet at once instead of on its 10-tick cadence.
 * sentActive makes one inactive packet go out when the player stops being a commander.
 */
package com.beldaria.singularity_iteration.common.armory;

import com.beldaria.singularity_iteration.common.registry.mio_icif_sounds;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.SuitPackets;
import com.beldaria.singularity_iteration.common.suit.SuitRegistry;
import com.beldaria.singularity_iteration.common.suit.UnitRef;
import com.beldaria.singularity_iteration.common.suit.nano.NanoPackets;
import com.beldaria.singularity_iteration.common.suit.nano.NanoSuit;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumActions;
import com.beldaria.singularity_iteration.core.api.armory.ArmoryEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * 僚机指挥的服务端逻辑：动作分发到各僚机、编队状态同步、量子回收，
 * 以及离线区块僚机的强制加载延迟回收。
 */
@EventBusSubscriber(modid = "mio_icif")
public final class WingmanCommands {

    /**
     * Action codes read from Command.action(). Codes 0–6 and 9 also pick the event key in handle
     * and the "gui.mio_icif.command.action.N" label; 7, 8 and 10 are handled before any wingman is
     * selected.
     */
    public static final byte A_MOVE = 0;
    public static final byte A_HOLD = 1;
    public static final byte A_SUPPRESS = 2;
    public static final byte A_FOCUS = 3;
    public static final byte A_FORM_UP = 4;
    public static final byte A_MODE = 5;
    public static final byte A_SQUAD = 6;
    public static final byte A_VOLLEY = 7;
    public static final byte A_DATALINK = 8;
    public static final byte A_RETURN = 9;
    public static final byte A_QUANTUM_RECALL = 10;

    private WingmanCommands() {}

    // ==================== 指挥官身份 ====================

    /**
     * 指挥官：穿戴含 {@code ENTANGLEMENT_RELAY} 的量子装备件，且该模块处于激活状态。
     */
    public static boolean commander(ServerPlayer player) {
        ItemStack s = SuitModules.wornPieceWith(
                player, SuitModuleType.ENTANGLEMENT_RELAY);
        return !s.isEmpty() && SuitModules.isQuantumPiece(s)
                && SuitModules.isActive(player,
                SuitModuleType.ENTANGLEMENT_RELAY);
    }

    /** 数据链：指挥官且已开启 datalink。 */
    public static boolean datalink(ServerPlayer player) {
        // A stored datalink flag counts only while commander() holds, so a player who loses the
        // relay reads as false even if the flag is still set.
        return commander(player) && player.getData(
                SuitRegistry.WINGMAN_COMMAND).datalink;
    }

    // ==================== 十一动作 ====================

    static void handle(ServerPlayer player, WingmanCommandPackets.Command c) {
        // Dead or spectating senders are dropped silently, with no denial sound.
        if (!player.isAlive() || player.isSpectator()) return;
        // Checked on every packet, so a command sent after the relay was switched off is refused.
        if (!commander(player)) { // 失去指挥官身份即拒绝
            refuse(player, "message.mio_icif.command.no_relay");
            return;
        }
        WingmanCommandState st = player.getData(
                SuitRegistry.WINGMAN_COMMAND);
        // Volley, quantum recall and datalink need no wingman selection and return here, so they
        // work even when no wingman is reachable; volley is forwarded as a quantum action of the
        // relay unit with a zero vector.
        if (c.action() == A_VOLLEY) {
            QuantumActions.request(player, NanoSuit.state(player),
                    UnitRef.of(SuitModuleType.ENTANGLEMENT_RELAY),
                    net.minecraft.world.phys.Vec3.ZERO);
            return;
        }
        if (c.action() == A_QUANTUM_RECALL) {
            quantumRecall(player);
            return;
        }
        if (c.action() == A_DATALINK) {
            // Any nonzero argument turns the datalink on, for example arg 2 counts as on.
            st.datalink = c.arg() != 0;
            player.displayClientMessage(Component.translatable(st.datalink
                    ? "message.mio_icif.command.datalink_on"
                    : "message.mio_icif.command.datalink_off"), true);
            player.playNotifySound(
                    mio_icif_sounds.ORDER_ACK.get(),
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.6f,
                    st.datalink ? 1.2f : 0.8f);
            st.syncTimer = 100; // 下一拍立即同步
            return;
        }
        // An empty selection means no wingman in this dimension matched the unit UUID, or all
        // matching ones have state 1.
        List<WingmanEntity> units = selection(player, c.unit());
        if (units.isEmpty()) {
            refuse(player, "message.mio_icif.command.no_unit");
            return;
        }
        // 解析载荷
        net.minecraft.world.phys.Vec3 point = null;
        LivingEntity focus = null;
        // Payload rules: MOVE and SUPPRESS need a valid point; HOLD with arg 1 holds in place and
        // leaves point null; FOCUS needs a living entity that at least one selected wingman
        // accepts; MODE with an out-of-range id returns without a denial message.
        switch (c.action()) {
            case A_MOVE, A_SUPPRESS -> {
                point = point(player, c.x(), c.y(), c.z());
                if (point == null) {
                    refuse(player, "message.mio_icif.command.bad_point");
                    return;
                }
            }
            case A_HOLD -> {
                if (c.arg() != 1) { // 1=原地，否则落点
                    point = point(player, c.x(), c.y(), c.z());
                    if (point == null) {
                        refuse(player, "message.mio_icif.command.bad_point");
                        return;
                    }
                }
            }
            case A_FOCUS -> {
                Entity e = player.serverLevel().getEntity(c.target());
                if (!(e instanceof LivingEntity le) || units.stream()
                        .noneMatch(w -> w.focusValid(le, player))) {
                    refuse(player, "message.mio_icif.command.bad_target");
                    return;
                }
                focus = le;
            }
            case A_MODE -> {
                // Because out-of-range ids stop here, the wrap-around in WingmanMode.byId never
                // applies to this command.
                if (c.arg() < 0 || c.arg() >= WingmanMode.VALUES.length) return;
            }
            default -> {}
        }
        // 先发事件，可被取消
        String key = switch (c.action()) {
            // Only unknown codes reach the null default, because 7, 8 and 10 returned earlier; for
            // example code 11 is dropped with no message.
            case 0 -> "MOVE"; case 1 -> "HOLD"; case 2 -> "SUPPRESS";
            case 3 -> "FOCUS"; case 4 -> "FORM_UP"; case 5 -> "MODE";
            case 6 -> "SQUAD"; case 9 -> "RETURN"; default -> null;
        };
        if (key == null) return;
        // The event sees the full selection size before FOCUS filtering, and cancelling it stops
        // the command for every unit.
        if (NeoForge.EVENT_BUS.post(new ArmoryEvent.WingmanCommand(player, key,
                units.size(), point, focus)).isCanceled()) {
            refuse(player, "message.mio_icif.armory.cancelled");
            return;
        }
        // 派发
        boolean all = WingmanCommandPackets.ALL.equals(c.unit());
        // Counts wingmen actually ordered; under FOCUS, units that reject the target are skipped
        // by continue, so done can be smaller than units.size().
        int done = 0;
        for (WingmanEntity w : units) {
            switch (c.action()) {
                case A_MOVE -> w.order(
                        WingmanOrder.MOVE, point, null);
                case A_HOLD -> w.order(
                        WingmanOrder.HOLD, point, null);
                case A_SUPPRESS -> w.order(
                        WingmanOrder.SUPPRESS, point, null);
                case A_FOCUS -> {
                    if (!w.focusValid(focus, player)) continue;
                    w.order(WingmanOrder.FOCUS, null, focus);
                }
                case A_FORM_UP -> w.clearOrder();
                case A_MODE -> {
                    WingmanMode mode = WingmanMode.byId(c.arg());
                    w.setMode(mode, !all); // 单选时标记为独立模式
                }
                case A_SQUAD -> {
                    // A negative squadMode means no squad-wide mode has been recorded, so each
                    // wingman keeps its current mode; either way the individual flag is set to
                    // false.
                    WingmanMode squad = st.squadMode >= 0
                            ? WingmanMode.byId(st.squadMode) : w.mode();
                    w.setMode(squad, false);
                }
                case A_RETURN -> w.startReturn(null);
                default -> { }
            }
            done++;
        }
        // Only a MODE sent to all units records the squad mode; a single-unit MODE leaves
        // squadMode untouched.
        if (c.action() == A_MODE && all) {
            st.squadMode = c.arg(); // 全体设定时记为编队模式
        }
        // 指令确认特效（fx 50）
        int[] ids = units.stream().mapToInt(Entity::getId).toArray();
        // Effect anchor falls back from point to focus to the player; for example HOLD in place
        // (arg 1) with no focus uses the player's position.
        net.minecraft.world.phys.Vec3 at = point != null ? point
                : focus != null ? focus.position() : player.position();
        // Effect type 50 is sent only to the commanding player, not broadcast.
        SuitPackets.send(player, new NanoPackets.Fx(player.getId(),
                (byte) 50, (float) at.x, (float) at.y, (float) at.z,
                c.action(), c.arg(), focus == null ? -1 : focus.getId(),
                ids, new float[0]));
        player.playNotifySound(mio_icif_sounds.ORDER_ACK.get(),
                net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 1.0f);
        player.displayClientMessage(Component.translatable(
                "message.mio_icif.command.done",
                Component.translatable("gui.mio_icif.command.action." + c.action()),
                done), true);
        st.syncTimer = 100; // 下一拍立即同步
    }

    /** 选中的僚机：与玩家同一维度、状态不为 1，且为全体或指定 UUID。 */
    static List<WingmanEntity> selection(ServerPlayer player, UUID unit) {
        // Scans the wingmen WingmanService reports for this player, in the order it returns them;
        // a UUID that matches none of them gives an empty list, which handle reports as no_unit.
        List<WingmanEntity> out = new ArrayList<>();
        for (WingmanEntity w : WingmanService.of(player)) {
            if (w.level() != player.level() || w.state() == 1) {
                continue;
            }
            if (WingmanCommandPackets.ALL.equals(unit)
                    || w.getUUID().equals(unit)) {
                out.add(w);
            }
        }
        return out;
    }

    /** 落点校验：坐标须为有限值，且在世界高度范围与世界边界之内。 */
    @Nullable
    static net.minecraft.world.phys.Vec3 point(ServerPlayer player,
                                               double x, double y, double z) {
        // NaN and infinite values are rejected before they are turned into a block position.
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
            return null;
        }
        net.minecraft.server.level.ServerLevel level = player.serverLevel();
        // containing floors each coordinate, so (-0.5, 64.9, 3.2) becomes block (-1, 64, 3).
        net.minecraft.core.BlockPos pos =
                net.minecraft.core.BlockPos.containing(x, y, z);
        // The level's own bounds check and the world border are tested separately; failing either
        // rejects the point.
        if (!level.isInWorldBounds(pos)
                || !level.getWorldBorder().isWithinBounds(pos)) {
            return null;
        }
        // Returns the exact requested coordinates, not the block centre.
        return new net.minecraft.world.phys.Vec3(x, y, z);
    }

    /**
     * The second argument true puts the message in the action bar; every refusal also plays the
     * denial sound.
     */
    private static void refuse(ServerPlayer player, String key) {
        player.displayClientMessage(Component.translatable(key), true);
        player.playNotifySound(mio_icif_sounds.NANO_DENIED.get(),
                net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.0f);
    }

    // ==================== 量子回收 ====================

    /** 量子回收的冷却键。 */
    public static final String RECALL_KEY = "mio_icif:quantum_recall";

    /** 回收用强制加载票的存活刻数。 */
    static final int RECALL_TICKET_TICKS = 300;

    /**
     * Tickets are ordered by the chunk's packed long and expire on their own after
     * RECALL_TICKET_TICKS, since nothing here removes them.
     */
    static final net.minecraft.server.level.TicketType<net.minecraft.world.level.ChunkPos>
            RECALL_TICKET = net.minecraft.server.level.TicketType.create(
            "mio_icif_wingman_recall",
            java.util.Comparator.comparingLong(
                    net.minecraft.world.level.ChunkPos::toLong),
            RECALL_TICKET_TICKS);

    /** 待接回的离线僚机：所在维度、主人与截止刻。 */
    private record Pending(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension,
                           UUID owner, long deadline) {}

    /**
     * Keyed by wingman UUID and shared by all players; recalling the same wingman again replaces
     * its owner and deadline. It is emptied when the server stops.
     */
    private static final java.util.Map<UUID, Pending> PENDING = new java.util.HashMap<>();

    /** 量子回收：召回本人全部僚机（已加载的立即回收，离线区块的强制加载后延迟回收）。 */
    public static int quantumRecall(ServerPlayer player) {
        com.beldaria.singularity_iteration.common.suit.nano.NanoCoreState keys
                = com.beldaria.singularity_iteration.common.suit
                .nano.NanoSuit.state(player);
        // The cooldown is checked first, before coherence and before anything changes; a refusal
        // returns 0.
        if (keys.cooldown(RECALL_KEY) > 0) {
            refuse(player, "message.mio_icif.command.recall_cooldown");
            return 0;
        }
        com.beldaria.singularity_iteration.common.suit.quantum.QuantumCoreState s
                = com.beldaria.singularity_iteration.common.suit
                .quantum.QuantumCore.state(player);
        int cost = com.beldaria.singularity_iteration.common.suit
                .quantum.QuantumConfig.recallCost();
        // Refused while decoherent or when coherence is below the cost; nothing is spent on any
        // refusal path.
        if (s.decoherentTicks > 0 || s.coherence < cost) {
            refuse(player, "message.mio_icif.command.recall_coherence");
            return 0;
        }
        List<WingmanEntity> loaded = WingmanService.of(player);
        WingmanRoster roster = WingmanRoster.get(player.server);
        // Roster entries are used only when a roster exists and unloaded recall is enabled in the
        // config; otherwise only loaded wingmen count.
        List<WingmanRoster.Entry> far = roster != null
                && com.beldaria.singularity_iteration.common.suit
                .quantum.QuantumConfig.unloadedRecall()
                ? roster.of(player.getUUID()) : List.of();
        if (loaded.isEmpty() && far.isEmpty()) {
            refuse(player, "message.mio_icif.wingman.none");
            return 0;
        }
        // The event count adds loaded wingmen and roster entries, including entries later skipped
        // for a missing dimension.
        if (NeoForge.EVENT_BUS.post(new ArmoryEvent.WingmanCommand(player,
                "QUANTUM_RECALL", loaded.size() + far.size(), null, null)).isCanceled()) {
            refuse(player, "message.mio_icif.armory.cancelled");
            return 0;
        }
        // 已加载的僚机立即回收
        for (WingmanEntity w : loaded) {
            dematerialize(w);
        }
        // 离线区块：强制加载所在区块并挂单，到位后由 onServerTick 接回
        int requested = 0;
        for (WingmanRoster.Entry e : far) {
            var level = player.server.getLevel(e.dimension());
            if (level == null) continue; // 维度不存在则跳过
            net.minecraft.world.level.ChunkPos chunk
                    = new net.minecraft.world.level.ChunkPos(
                    net.minecraft.core.BlockPos.containing(e.pos()));
            // A region ticket of radius 2 on the wingman's chunk; the deadline of now + 150 ticks
            // falls well inside the ticket's 300-tick life, so the chunk is still forced when the
            // entry gives up.
            level.getChunkSource().addRegionTicket(RECALL_TICKET, chunk, 2, chunk);
            PENDING.put(e.wingman(), new Pending(e.dimension(),
                    player.getUUID(), player.server.getTickCount() + 150));
            requested++;
        }
        // Cost and cooldown are applied only after every refusal check has passed.
        com.beldaria.singularity_iteration.common.suit
                .quantum.QuantumCore.spend(player, s, cost);
        keys.cooldown.put(RECALL_KEY,
                com.beldaria.singularity_iteration.common.suit
                        .quantum.QuantumConfig.recallCooldown());
        keys.dirty();
        player.playNotifySound(mio_icif_sounds.QUANTUM_RECALL.get(),
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
        // The arguments are total recalled and offline requests; for example 2 loaded and 3
        // requested give 5 and 3.
        player.displayClientMessage(Component.translatable(
                "message.mio_icif.command.recall",
                loaded.size() + requested, requested), true);
        player.getData(SuitRegistry.WINGMAN_COMMAND)
                .syncTimer = 100; // 下一拍立即同步
        return loaded.size() + requested;
    }

    /**
     * Broadcasts effect 51 to players within 128 blocks and plays the recall sound at the wingman,
     * then calls secure while the entity is still present and discards it last.
     */
    static void dematerialize(WingmanEntity w) {
        NanoPackets.broadcast(w, new NanoPackets.Fx(w.getId(),
                (byte) 51, (float) w.getX(), (float) w.getY(),
                (float) w.getZ(), w.getBbHeight(), 0.0f, 0.0f,
                new int[0], new float[0]), 128.0);
        w.level().playSound(null, w.getX(), w.getY(), w.getZ(),
                mio_icif_sounds.QUANTUM_RECALL.get(),
                net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, 1.1f);
        w.secure();
        w.discard();
    }

    /**
     * 构建发给客户端的编队状态包：已加载的僚机，加上名单中的离线僚机（列表满 12 个后不再追加）。
     */
    public static WingmanCommandPackets.Squad squad(ServerPlayer player,
                                                    WingmanCommandState st) {
        // Loaded wingmen are always listed, with no cap; the 12-unit limit only stops roster
        // entries from being added.
        List<WingmanCommandPackets.Unit> units = new ArrayList<>();
        for (WingmanEntity w : WingmanService.of(player)) {
            // A wingman in another dimension gets network id -1 and location flag 1, so the client
            // cannot target it by entity id.
            boolean here = w.level() == player.level();
            net.minecraft.world.phys.Vec3 o = w.orderPos();
            // The health fraction divides by at least 1, so a zero max health cannot divide by
            // zero; for example 15 of 20 gives 0.75.
            units.add(new WingmanCommandPackets.Unit(w.getUUID(),
                    here ? w.getId() : -1, (byte) w.set(),
                    (byte) w.mode().ordinal(), w.individual(),
                    (byte) w.order().ordinal(), o == null ? 0 : (float) o.x,
                    o == null ? 0 : (float) o.y, o == null ? 0 : (float) o.z,
                    w.orderTargetId(), w.getHealth() / Math.max(1, w.getMaxHealth()),
                    w.energyFraction(), w.state(), (byte)
                    (here ? 0 : 1),
                    (float) w.getX(), (float) w.getY(), (float) w.getZ()));
        }
        // Roster entries carry placeholders: mode byte -1, order NONE, full health, energy -1,
        // state 0 and location flag 2, with the last known position.
        WingmanRoster roster = WingmanRoster.get(player.server);
        if (roster != null) {
            for (WingmanRoster.Entry e : roster.of(player.getUUID())) {
                if (units.size() >= 12) break;
                units.add(new WingmanCommandPackets.Unit(e.wingman(), -1,
                        (byte) e.set(), (byte) -1, false,
                        (byte) WingmanOrder.NONE.ordinal(), 0, 0, 0, -1,
                        1.0f, -1.0f,
                        (byte) 0, (byte) 2,
                        (float) e.pos().x, (float) e.pos().y,
                        (float) e.pos().z));
            }
        }
        // The remaining recall cooldown is sent so the client can show it.
        int cooldown = com.beldaria.singularity_iteration.common.suit
                .nano.NanoSuit.state(player).cooldown(RECALL_KEY);
        return new WingmanCommandPackets.Squad(true, st.datalink,
                (byte) st.squadMode, cooldown,
                com.beldaria.singularity_iteration.common.suit
                        .quantum.QuantumConfig.holdRadius(),
                com.beldaria.singularity_iteration.common.suit
                        .quantum.QuantumConfig.suppressRadius(),
                units);
    }

    // ==================== 延迟回收：等待强制加载到位 ====================

    @SubscribeEvent
    static void onServerTick(ServerTickEvent.Post event) {
        // With nothing pending, the loop and the level lookups are skipped.
        if (PENDING.isEmpty()) return;
        var server = event.getServer();
        var it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            Pending p = e.getValue();
            var level = server.getLevel(p.dimension());
            // A UUID lookup finds the wingman only once its forced chunk has loaded and the entity
            // is in the level.
            Entity entity = level == null
                    ? null : level.getEntity(e.getKey());
            // A live wingman is recalled before the deadline check, so one that appears on the
            // final tick is still taken back.
            if (entity instanceof WingmanEntity w && !w.isRemoved()) {
                dematerialize(w);
                it.remove();
                continue;
            }
            // The comparison is strict: an entry filed at tick 1000 has deadline 1150 and is
            // dropped at tick 1151.
            if (level == null || server.getTickCount() > p.deadline()) {
                // 维度不存在或已超时：放弃接回
                it.remove();
                // The lost-recall message reaches the owner only if they are online.
                var owner = server.getPlayerList().getPlayer(p.owner());
                if (owner != null) {
                    owner.displayClientMessage(Component.translatable(
                            "message.mio_icif.command.recall_lost"), true);
                }
                WingmanRoster roster = WingmanRoster.get(server);
                // The roster entry is removed only when no entity was found; an entity that exists
                // but is already removed keeps its entry.
                if (roster != null && entity == null) {
                    roster.remove(e.getKey()); // 实体不存在则从名单移除
                }
            }
        }
    }

    @SubscribeEvent
    static void onServerStopped(net.neoforged.neoforge.event.server.ServerStoppedEvent event) {
        PENDING.clear(); // 关服时清空待接回列表
    }

    // ==================== 编队状态同步 ====================

    @SubscribeEvent
    static void onPlayerTick(PlayerTickEvent.Post event) {
        // Client-side player ticks are ignored; only ServerPlayer instances sync.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        WingmanCommandState st = player.getData(
                SuitRegistry.WINGMAN_COMMAND);
        boolean commander = commander(player);
        if (!commander) {
            // The inactive packet keeps datalink and squadMode but sends zero radii, zero cooldown
            // and no units.
            if (st.sentActive) { // 失去指挥官身份时通知客户端一次
                SuitPackets.send(player,
                        new WingmanCommandPackets.Squad(false,
                                st.datalink, (byte) st.squadMode,
                                0, 0, 0, List.of()));
                st.sentActive = false;
            }
            return;
        }
        // Counting from 0, the tenth increment reaches 10 and sends; a value of 100 set elsewhere
        // sends on the very next tick.
        if (++st.syncTimer < 10) return; // 每 10 tick 同步一次
        st.syncTimer = 0;
        // Set only after a full send, so a player who never received an active packet gets no
        // inactive one.
        st.sentActive = true;
        SuitPackets.send(player, squad(player, st));
    }

}
