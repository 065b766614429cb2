package com.beldaria.singularity_iteration.common.client.armory;

import com.beldaria.singularity_iteration.common.armory.WingmanCommandPackets;
import com.beldaria.singularity_iteration.common.armory.WingmanEntity;
import com.beldaria.singularity_iteration.common.armory.WingmanOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side holder for the last squad snapshot and the current target selection.
 */
public final class SquadClient {
    private SquadClient() { }

    @Nullable
    private static WingmanCommandPackets.Squad squad;
    /** Client tick the snapshot arrived. */
    private static int receivedAt = -1000;
    /**
     * Client tick counter; snapshot freshness and recall cooldown decay are both measured against
     * it.
     */
    static int ticks;

    static void accept(WingmanCommandPackets.Squad s) {
        squad = s;
        receivedAt = ticks;
        // a selection that no longer matches a listed unit falls back to "all"
        if (!WingmanCommandPackets.ALL.equals(selected) && unit(selected) == null) {
            selected = WingmanCommandPackets.ALL;
        }
    }

    static void clear() {
        squad = null;
        selected = WingmanCommandPackets.ALL;
    }

    public static boolean commander() {
        // Commander status lapses 60 ticks after the last snapshot, so the panel and unit list go
        // away if updates stop arriving.
        return squad != null && squad.commander() && ticks - receivedAt < 60;
    }

    public static boolean datalink() { return squad != null && squad.datalink(); }

    /** @return the squad default engagement mode, -1 when no snapshot arrived yet. */
    public static int squadMode() { return squad == null ? -1 : squad.squadMode(); }

    /**
     * A missing snapshot or a radius of zero or less falls back to 10.
     */
    public static int holdRadius() { return squad != null && squad.holdRadius() > 0 ? squad.holdRadius() : 10; }

    /**
     * A missing snapshot or a radius of zero or less falls back to 14.
     */
    public static int suppressRadius() { return squad != null && squad.suppressRadius() > 0 ? squad.suppressRadius() : 14; }

    /** @return recall cooldown in ticks, decayed since the snapshot. */
    public static int recallCooldown() {
        if (squad == null) return 0;
        // Counts the server cooldown down locally by the ticks since arrival, e.g. 100 sent and 30
        // ticks elapsed gives 70, never below 0.
        return Math.max(0, squad.recallCooldown() - (ticks - receivedAt));
    }

    public static List<WingmanCommandPackets.Unit> units() {
        // Empty whenever commander status is missing or stale, so every lookup below also finds
        // nothing then.
        return squad == null || !commander() ? List.of() : squad.units();
    }

    /** Units present in this world with state 0, the ones that can take orders. */
    public static List<WingmanCommandPackets.Unit> orderable() {
        List<WingmanCommandPackets.Unit> out = new ArrayList<>();
        for (WingmanCommandPackets.Unit u : units()) {
            if (u.where() == 0 && u.state() == 0) out.add(u);
        }
        return out;
    }

    @Nullable
    public static WingmanCommandPackets.Unit unit(UUID id) {
        for (WingmanCommandPackets.Unit u : units()) if (u.id().equals(id)) return u;
        return null;
    }

    private static UUID selected = WingmanCommandPackets.ALL;

    public static UUID selected() {
        return selected;
    }

    @Nullable
    public static WingmanCommandPackets.Unit selectedUnit() {
        return WingmanCommandPackets.ALL.equals(selected) ? null : unit(selected);
    }

    public static void select(UUID id) {
        selected = id == null ? WingmanCommandPackets.ALL : id;
    }

    /** Steps the target by one, "all" first, then each orderable unit in list order, wraps. */
    public static void cycle(int direction) {
        List<UUID> options = new ArrayList<>();
        options.add(WingmanCommandPackets.ALL);
        for (WingmanCommandPackets.Unit u : orderable()) options.add(u.id());
        // An unknown selection gives -1, clamped to 0 so stepping starts from "all".
        int i = Math.max(0, options.indexOf(selected));
        // floorMod keeps a negative direction inside the list, e.g. -1 from index 0 of 3 options
        // gives 2.
        selected = options.get(Math.floorMod(i + direction, options.size()));
    }

    /** @return the 0-based position in the unit list, used for the HUD label, -1 when unknown. */
    public static int index(WingmanCommandPackets.Unit u) {
        List<WingmanCommandPackets.Unit> list = units();
        for (int i = 0; i < list.size(); i++) if (list.get(i).id().equals(u.id())) return i;
        return -1;
    }

    public static String label(WingmanCommandPackets.Unit u) {
        // One-based label, so the first unit reads "W1"; an unknown unit reads "W0".
        return "W" + (index(u) + 1);
    }

    public static WingmanOrder order(WingmanCommandPackets.Unit u) {
        return WingmanOrder.byId(u.order());
    }

    /** The wingman's position to draw for, interpolated where its entity is loaded, else the snapshot position. */
    public static Vec3 position(WingmanCommandPackets.Unit u, float partial) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null && u.entityId() >= 0) {
            Entity e = mc.level.getEntity(u.entityId());
            if (e instanceof WingmanEntity) return e.getPosition(partial);
        }
        return new Vec3(u.x(), u.y(), u.z());
    }

    /** The order's anchor point, null for orders without one. */
    @Nullable
    public static Vec3 orderPoint(WingmanCommandPackets.Unit u) {
        return order(u).anchored() ? new Vec3(u.ox(), u.oy(), u.oz()) : null;
    }

    public static void send(byte action, UUID unit, byte arg, @Nullable Vec3 point, int target) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // Orders without a point still need coordinates in the packet, so the origin is sent.
        Vec3 p = point == null ? Vec3.ZERO : point;
        WingmanCommandPackets.Command payload = new WingmanCommandPackets.Command(
                action, unit, arg, p.x, p.y, p.z, target);
        // Sends only while connected and the server has registered the command channel; otherwise
        // the command is dropped.
        if (connection != null && connection.hasChannel(payload.type())) {
            PacketDistributor.sendToServer(payload);
        }
    }
}
