/*
 * Defines three custom payloads for the crop analyzer and the handlers that process them. SetGene
 * carries a menu id and two byte-sized values. The server applies them to the player's open
 * CropAnalyzerMenu only when the id matches and the menu is still valid. HudRequest asks the
 * server to diagnose the planter at a position: the server throttles each player, checks range,
 * charges the held analyzer 8 energy and answers with a HudReply. On the client that reply is
 * stored in a volatile field, which latest() exposes.
 */
package com.beldaria.singularity_iteration.common.menu.tool;

import com.beldaria.singularity_iteration.common.crop.CropDiagnosis;
import com.beldaria.singularity_iteration.common.item.tools.CropAnalyzerItem;
import com.beldaria.singularity_iteration.core.api.crop.IPlanter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** 农田信息仪的网络包（基因目标设置与 HUD 诊断请求/回复）。 */
public final class CropScannerPacket {
    private CropScannerPacket() {}

    /** 改基因模式目标属性，服务端校验菜单。 */
    public record SetGene(int containerId, int stat, int value) implements CustomPacketPayload {
        public static final Type<SetGene> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
            "mio_icif", "crop_scanner_gene"));
        /**
         * Stat and value travel as single bytes and are read back unsigned, so each arrives in
         * 0..255; for example, a value of 300 is written as 44.
         */
        public static final StreamCodec<FriendlyByteBuf, SetGene> CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeVarInt(p.containerId); buf.writeByte(p.stat); buf.writeByte(p.value); },
            buf -> new SetGene(buf.readVarInt(), buf.readUnsignedByte(), buf.readUnsignedByte()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** 手持农田信息仪 HUD 请求：让客户端按需拉取指定位置植株的实时诊断。 */
    public record HudRequest(BlockPos pos) implements CustomPacketPayload {
        public static final Type<HudRequest> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
            "mio_icif", "crop_scanner_hud_request"));
        public static final StreamCodec<FriendlyByteBuf, HudRequest> CODEC = StreamCodec.of(
            (buf, p) -> buf.writeBlockPos(p.pos),
            buf -> new HudRequest(buf.readBlockPos()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** 服务端计算出的 HUD 结果，附带生成时的 gameTime。 */
    public record HudReply(BlockPos pos, long gameTime, CropDiagnosis.Snapshot snapshot) implements CustomPacketPayload {
        public static final Type<HudReply> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
            "mio_icif", "crop_scanner_hud_reply"));
        public static final StreamCodec<FriendlyByteBuf, HudReply> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBlockPos(p.pos);
                // Negative game times are written as 0.
                buf.writeVarLong(Math.max(0L, p.gameTime));
                p.snapshot.write(buf);
            },
            buf -> new HudReply(buf.readBlockPos(), buf.readVarLong(), CropDiagnosis.Snapshot.read(buf)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Holds the last served game time for each player UUID and is touched only inside enqueued
     * server work; it is pruned once it grows past 256 entries.
     */
    private static final Map<UUID, Long> LAST = new HashMap<>();
    /**
     * Newest reply assigned by handleHudReply; it is volatile so a thread calling latest() sees
     * the latest assignment.
     */
    private static volatile HudReply latest;

    public static HudReply latest() {
        return latest;
    }

    public static void handleSetGene(SetGene msg, IPayloadContext ctx) {
        // The menu check and update are deferred to the main thread through enqueueWork.
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp
                    && sp.containerMenu instanceof CropAnalyzerMenu menu
                    && menu.containerId == msg.containerId() && menu.stillValid(sp)) {
                menu.setGeneTarget(msg.stat(), msg.value());
            }
        });
    }

    /**
     * 诊断 HUD 请求的服务端处理：校验加载/距离 → 手持信息仪扣 8 FE → 回一份快照。
     * 每玩家约 8 tick 节流。
     */
    public static void handleHudRequest(HudRequest msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)
                    || !(sp.level() instanceof ServerLevel level)) {
                return;
            }
            long now = level.getGameTime();
            Long last = LAST.get(sp.getUUID());
            // A request within 8 ticks of the last served one is dropped: with last 100 and now
            // 105 it returns. The last <= now test lets a request through when the stored time is
            // ahead of the current one.
            if (last != null && now - last < 8L && last <= now) {
                return;
            }
            if (LAST.size() > 256) {
                // Drops entries older than 1200 ticks or ahead of now, so the map keeps only
                // recently active players.
                LAST.values().removeIf(t -> (now - t) > 1_200L || t > now);
            }
            // The timestamp is recorded before the range, planter and energy checks, so a rejected
            // request still counts toward the throttle.
            LAST.put(sp.getUUID(), now);

            BlockPos pos = msg.pos();
            // A squared distance above 100 means the player is more than 10 blocks from the
            // block's center.
            if (!level.isLoaded(pos) || sp.distanceToSqr(pos.getCenter()) > 100.0D) {
                return;
            }
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof IPlanter planter)) {
                return;
            }
            // 每次请求都真扣 8 FE。
            ItemStack scanner = heldScanner(sp);
            // Energy is charged only after the target is confirmed to be a planter. The cast holds
            // because heldScanner returns either a CropAnalyzerItem stack or EMPTY.
            if (scanner.isEmpty() || !((CropAnalyzerItem) scanner.getItem()).consumeEnergy(scanner, 8L)) {
                return;
            }
            // 发前确认客户端已注册该通道。
            try {
                // The reply is sent only when the player's connection reports the reply channel,
                // because the client may not have it registered.
                if (sp.connection == null || !sp.connection.hasChannel(HudReply.TYPE)) {
                    return;
                }
                // The reply pairs the requested position and the current game time with a fresh
                // diagnosis of the planter.
                PacketDistributor.sendToPlayer(sp, new HudReply(pos, now, CropDiagnosis.of(planter)));
            } catch (RuntimeException ignored) {
                // 发送失败时放弃本次回复。
            }
        });
    }

    /**
     * Checks the hands in InteractionHand order, main hand first, and returns the held stack
     * itself, so consumeEnergy changes the item in hand.
     */
    public static ItemStack heldScanner(Player player) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.getItemInHand(hand);
            if (held.getItem() instanceof CropAnalyzerItem) {
                return held;
            }
        }
        return ItemStack.EMPTY;
    }

    public static void handleHudReply(HudReply msg, IPayloadContext ctx) {
        // Replies are ignored unless this is a physical client.
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }
        ctx.enqueueWork(() -> latest = msg);
    }
}
