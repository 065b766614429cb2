/*
 * Registers the nano suit's network payloads and their handlers, and defines each payload's wire
 * format. Client-to-server requests for a burst, a core discharge or a skill assignment are
 * handled on the main thread through enqueueWork. Each handler first checks for a server player,
 * then the per-player rate limit, then the slot and float ranges, and only then hands off to
 * NanoBursts, CoreEvents or NanoSuit. Server-to-client HUD syncs and one-shot effects go to the
 * volatile SYNC_HOOK and FX_HOOK consumers, and only on the client dist. broadcast sends an Fx to
 * every player in the entity's server level who is within range.
 */
package com.beldaria.singularity_iteration.common.suit.nano;

import com.beldaria.singularity_iteration.common.suit.SuitPackets;
import com.beldaria.singularity_iteration.common.suit.core.CoreEvents;
import com.beldaria.singularity_iteration.common.util.PacketLimits;
import com.beldaria.singularity_iteration.common.util.PacketRateLimit;

import io.netty.buffer.ByteBuf;

import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Packets for the nano suit. */
public final class NanoPackets {

  private NanoPackets() {}

  /**
   * Every Type below gets its id from here under the "mio_icif" namespace, so the path strings
   * must stay distinct from one another.
   */
  private static ResourceLocation id(String path) {
    return ResourceLocation.fromNamespaceAndPath("mio_icif", path);
  }

  public static void register(PayloadRegistrar registrar) {
    // C->S: start a skill burst in slot 0 or 1. forward/strafe carry movement
    // intent, clamped to -1..1 on the server.
    registrar.playToServer(BurstRequest.TYPE, BurstRequest.CODEC,
        (BurstRequest p, IPayloadContext c) -> c.enqueueWork(() -> {
          // The cast drops any packet that arrives without a server player attached, before any
          // state is touched.
          if (!(c.player() instanceof ServerPlayer sp)) return;
          if (!PacketRateLimit.allow(sp, PacketRateLimit.NANO_BURST)) return;
          // Non-finite values are refused outright because the clamp below would not fix them:
          // Math.max(-1, Math.min(1, NaN)) is still NaN. Slots other than 0 or 1 are refused as
          // well.
          if (!Float.isFinite(p.forward()) || !Float.isFinite(p.strafe())
              || (p.slot() != 0 && p.slot() != 1)) return;
          // The clamp limits movement intent to -1..1, so a forward of 3.5 becomes 1.0 while -0.2
          // passes through unchanged.
          float fwd = Math.max(-1.0f, Math.min(1.0f, p.forward()));
          float st = Math.max(-1.0f, Math.min(1.0f, p.strafe()));
          NanoBursts.request(sp, p.slot(), fwd, st);
        }));
    // C->S: discharge the chest core.
    registrar.playToServer(CoreBurst.TYPE, CoreBurst.CODEC,
        (CoreBurst p, IPayloadContext c) -> c.enqueueWork(() -> {
          if (!(c.player() instanceof ServerPlayer sp)) return;
          // The core discharge is checked against the same NANO_BURST key that burst requests use.
          if (!PacketRateLimit.allow(sp, PacketRateLimit.NANO_BURST)) return;
          CoreEvents.discharge(sp);
        }));

    // C->S: assign a skill (or packed loadout) to a burst key.
    registrar.playToServer(BurstAssign.TYPE, BurstAssign.CODEC,
        (BurstAssign p, IPayloadContext c) -> c.enqueueWork(() -> {
          if (!(c.player() instanceof ServerPlayer sp)) return;
          if (!PacketRateLimit.allow(sp, PacketRateLimit.NANO_ASSIGN)) return;
          // Assignment uses its own NANO_ASSIGN rate key, and the slot goes through the same
          // 0-or-1 check as a burst request. The key's length is already capped at 128 by the
          // codec.
          if (p.slot() != 0 && p.slot() != 1) return;
          NanoSuit.assign(sp, p.slot(), p.key());
        }));

    // S->C: core/cooldown/camo sync for the HUD.
    registrar.playToClient(CoreSync.TYPE, CoreSync.CODEC,
        (CoreSync p, IPayloadContext c) -> {
          // The dist check is done before enqueueing, so client-only consumers can never run
          // outside the client dist.
          if (FMLEnvironment.dist != Dist.CLIENT) return;
          c.enqueueWork(() -> {
            // The volatile field is read once into a local, so the null check and the call both
            // see the same consumer even if another thread replaces it.
            Consumer<CoreSync> h = SYNC_HOOK;
            if (h != null) h.accept(p);
          });
        });

    // S->C: one-shot effect (dash FX, EMP ring...).
    registrar.playToClient(Fx.TYPE, Fx.CODEC,
        (Fx p, IPayloadContext c) -> {
          if (FMLEnvironment.dist != Dist.CLIENT) return;
          c.enqueueWork(() -> {
            Consumer<Fx> h = FX_HOOK;
            if (h != null) h.accept(p);
          });
        });
  }

  // ---- Client-only hooks, invoked only on the client dist ----
  public static volatile java.util.function.Consumer<CoreSync> SYNC_HOOK;
  /**
   * Both hooks start out null, and any sync or effect payload that arrives while its hook is unset
   * is silently dropped.
   */
  public static volatile java.util.function.Consumer<Fx> FX_HOOK;

  // ===================================================================
  //  C->S
  // ===================================================================

  public record BurstRequest(byte slot, float forward, float strafe) implements CustomPacketPayload {
    public static final Type<BurstRequest> TYPE = new Type<>(id("nano_burst"));
    /**
     * The wire layout is one slot byte followed by forward and strafe floats, and the decoder
     * reads in exactly that order.
     */
    public static final StreamCodec<ByteBuf, BurstRequest> CODEC = StreamCodec.of(
        (b, p) -> { b.writeByte(p.slot); b.writeFloat(p.forward); b.writeFloat(p.strafe); },
        b -> new BurstRequest(b.readByte(), b.readFloat(), b.readFloat()));
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
  }

  // C->S: assign an installed skill/loadout key to a burst slot.
  public record BurstAssign(byte slot, String key) implements CustomPacketPayload {
    public static final Type<BurstAssign> TYPE = new Type<>(id("nano_burst_assign"));
    /**
     * Both the write and the read cap the key at 128 characters, so the two sides agree on the
     * limit.
     */
    public static final StreamCodec<FriendlyByteBuf, BurstAssign> CODEC = StreamCodec.of(
        (b, p) -> { b.writeByte(p.slot); b.writeUtf(p.key, 128); },
        b -> new BurstAssign(b.readByte(), b.readUtf(128)));
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
  }

  /** Empty payload: asks the server to discharge the chest core. */
  public record CoreBurst() implements CustomPacketPayload {
    public static final Type<CoreBurst> TYPE = new Type<>(id("core_burst"));
    /**
     * A unit codec writes no bytes and decodes to the single CoreBurst instance given here.
     */
    public static final StreamCodec<ByteBuf, CoreBurst> CODEC =
        StreamCodec.unit(new CoreBurst());
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
  }

  // ===================================================================
  //  S->C
  // ===================================================================

  public record CoreSync(float reserve, float heat, float heatCap, boolean overheated,
                         int camoTicks, int camoMax,
                         String primaryChoice, String secondaryChoice,
                         String primaryKey, String secondaryKey,
                         int primaryCooldown, int primaryCooldownMax,
                         int secondaryCooldown, int secondaryCooldownMax,
                         boolean online,
                         int meshTicks, int meshMax, int reconTicks, int reconMax,
                         int hfLevel, int generated, float resumeHeat,
                         boolean quantum) implements CustomPacketPayload {
    public static final Type<CoreSync> TYPE = new Type<>(id("nano_core_sync"));
    /**
     * The encoder writes the 23 record fields in a fixed order: floats and booleans as-is, ints as
     * VarInts and strings capped at 128. The decoder must read them back in the identical
     * sequence, so any field change has to be made on both sides.
     */
    public static final StreamCodec<FriendlyByteBuf, CoreSync> CODEC = StreamCodec.of(
        (b, p) -> {
          b.writeFloat(p.reserve); b.writeFloat(p.heat); b.writeFloat(p.heatCap);
          b.writeBoolean(p.overheated);
          b.writeVarInt(p.camoTicks); b.writeVarInt(p.camoMax);
          b.writeUtf(p.primaryChoice, 128); b.writeUtf(p.secondaryChoice, 128);
          b.writeUtf(p.primaryKey, 128); b.writeUtf(p.secondaryKey, 128);
          b.writeVarInt(p.primaryCooldown); b.writeVarInt(p.primaryCooldownMax);
          b.writeVarInt(p.secondaryCooldown); b.writeVarInt(p.secondaryCooldownMax);
          b.writeBoolean(p.online);
          b.writeVarInt(p.meshTicks); b.writeVarInt(p.meshMax);
          b.writeVarInt(p.reconTicks); b.writeVarInt(p.reconMax);
          // A negative generated value is clamped before writing, so the client receives 0.
          b.writeVarInt(p.hfLevel); b.writeVarInt(Math.max(0, p.generated));
          b.writeFloat(p.resumeHeat); b.writeBoolean(p.quantum);
        },
        b -> new CoreSync(b.readFloat(), b.readFloat(), b.readFloat(), b.readBoolean(),
            b.readVarInt(), b.readVarInt(),
            b.readUtf(128), b.readUtf(128), b.readUtf(128), b.readUtf(128),
            b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readVarInt(),
            b.readBoolean(),
            b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readVarInt(),
            b.readVarInt(), b.readVarInt(), b.readFloat(), b.readBoolean()));
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
  }

  /**
   * These kind codes travel in Fx.kind, and each one from 0 to 14 is distinct, so the receiver can
   * tell every effect apart.
   */
  public static final byte FX_DASH = 0, FX_EMP = 1,
      FX_CAMO_ON = 2, FX_CAMO_OFF = 3, FX_CAMO_KEEP = 4, FX_DENIED = 5, FX_OVERHEAT = 6,
      FX_MESH_ON = 7, FX_MESH_OFF = 8, FX_MESH_HIT = 9,
      FX_RECON = 10, FX_RECON_CLOUD = 11,
      FX_REBOUND = 12, FX_DISCHARGE = 13,
      // The chest core refused the request.
      FX_CORE_DENIED = 14;

  /** One-shot client effect: a kind byte plus positional floats and optional
   *  variable-length vectors (target entity ids, xyz point triples). */
  public record Fx(int entityId, byte kind, float x, float y, float z,
                   float a, float b, float c,
                   int[] targets, float[] points) implements CustomPacketPayload {
    public static final Type<Fx> TYPE = new Type<>(id("nano_fx"));
    public static final int MAX_TARGETS = 48;
    /**
     * MAX_POINTS is 96 floats, which is 32 xyz triples.
     */
    public static final int MAX_POINTS = 32 * 3;
    public static final StreamCodec<FriendlyByteBuf, Fx> CODEC = StreamCodec.of(
        (buf, p) -> {
          buf.writeVarInt(p.entityId); buf.writeByte(p.kind);
          buf.writeFloat(p.x); buf.writeFloat(p.y); buf.writeFloat(p.z);
          buf.writeFloat(p.a); buf.writeFloat(p.b); buf.writeFloat(p.c);
          // The loops write exactly as many elements as writeCount returns, which keeps the count
          // on the wire in step with the values that follow it.
          int nt = PacketLimits.writeCount(buf, p.targets.length, MAX_TARGETS);
          for (int i = 0; i < nt; i++) buf.writeVarInt(p.targets[i]);
          // The points array is cut down to whole triples before its count is written. For
          // example, a length of 10 gives 10 - 1 = 9 floats, and the tenth value is never sent.
          int np = PacketLimits.writeCount(buf,
              p.points.length - p.points.length % 3, MAX_POINTS);
          for (int i = 0; i < np; i++) buf.writeFloat(p.points[i]);
        },
        buf -> {
          int entity = buf.readVarInt(); byte kind = buf.readByte();
          float x = buf.readFloat(), y = buf.readFloat(), z = buf.readFloat();
          float a = buf.readFloat(), b = buf.readFloat(), c = buf.readFloat();
          // Each count is checked against the same maximum the encoder used before its array is
          // allocated. This keeps the array size bounded no matter what count arrives.
          int nt = PacketLimits.readCount(buf, MAX_TARGETS, "nano fx target");
          int[] targets = new int[nt];
          for (int i = 0; i < nt; i++) targets[i] = buf.readVarInt();
          int np = PacketLimits.readCount(buf, MAX_POINTS, "nano fx point");
          float[] points = new float[np];
          for (int i = 0; i < np; i++) points[i] = buf.readFloat();
          return new Fx(entity, kind, x, y, z, a, b, c, targets, points);
        });
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    /**
     * The entity id and its position are taken as a snapshot, with the position narrowed from
     * double to float. The empty vectors make the encoder write zero counts.
     */
    public static Fx simple(Entity e, byte kind, float a, float b, float c) {
      return new Fx(e.getId(), kind, (float) e.getX(), (float) e.getY(), (float) e.getZ(),
          a, b, c, new int[0], new float[0]);
    }
  }

  /** Broadcast a one-shot effect to everyone around an entity. */
  public static void broadcast(Entity at, Fx fx, double range) {
    // On a client-side level this returns without sending anything, since only a ServerLevel has
    // players to send to.
    if (!(at.level() instanceof ServerLevel level)) return;
    for (ServerPlayer sp : level.players()) {
      // Squared distances are compared so no square root is needed; for example, a range of 16
      // admits players within a squared distance of 256.
      if (sp.distanceToSqr(at) <= range * range) SuitPackets.send(sp, fx);
    }
  }
}
