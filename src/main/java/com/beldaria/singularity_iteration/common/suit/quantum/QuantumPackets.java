/*
 * Defines the quantum module's network payloads and registers their handlers in one pass. There
 * are three server-to-client payloads: core state, DataLink and synergy toggle result. Each is
 * handed to the client main thread and then to a static hook consumer; if client code has not set
 * that hook, the payload is dropped. One client-to-server payload asks for a synergy to be toggled
 * by key, and the server answers with LinkResult carrying the code returned by
 * QuantumLinks.toggle. The class also holds the byte effect codes that QuantumSynergies puts into
 * NanoPackets.Fx.
 */
package com.beldaria.singularity_iteration.common.suit.quantum;

import com.beldaria.singularity_iteration.common.armory.WingmanCommandPackets;
import com.beldaria.singularity_iteration.common.suit.SuitPackets;
import com.beldaria.singularity_iteration.common.util.PacketLimits;
import com.beldaria.singularity_iteration.common.util.PacketRateLimit;

import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Pakiety sieciowe modułu kwantowego: synchronizacja stanu rdzenia, DataLink (namierzony cel +
 * wrogowie widziani przez skrzydłowych) oraz przełączanie synergii.
 */
public final class QuantumPackets {

    /**
     * Only static members; the class is never instantiated.
     */
    private QuantumPackets() {}

    /** Klient: odbiorca synchronizacji stanu rdzenia. */
    public static volatile Consumer<CoreSync> SYNC_HOOK;

    /** Kody efektów przesyłanych w NanoPackets.Fx. */
    public static final byte FX_BLINK = 32;
    public static final byte FX_PHASE_ON = 33;
    public static final byte FX_PHASE_OFF = 34;
    public static final byte FX_FIELD_ON = 35;
    public static final byte FX_FIELD_KEEP = 36;
    public static final byte FX_FIELD_OFF = 37;
    public static final byte FX_FIELD_CATCH = 38;
    public static final byte FX_DILATION_ON = 39;
    public static final byte FX_DILATION_KEEP = 40;
    public static final byte FX_DILATION_OFF = 41;
    public static final byte FX_VOLLEY = 42;
    public static final byte FX_DECOHERE = 43;
    public static final byte FX_RECOHERE = 44;
    public static final byte FX_COMBO = 45; // stateA = typ (COMBO_*)
    /**
     * decoy() fills the fields with the decoy position, the duration in ticks, and the ids of the
     * mobs it captured.
     */
    public static final byte FX_RESONANCE = 46; // fx{cx,cy,cz,radius,burstDmg,-}, ix=idy hit
    public static final byte FX_DECOY = 47; // fx{cx,cy,cz, dur, -,-}, ix=przyciągnięte mob-yid
    public static final byte FX_DECOY_END = 48; // koniec wabika
    public static final byte FX_BARRAGE = 49;
    public static final byte FX_ORDER = 50;
    public static final byte FX_RECALL = 51;

    /** Sync DataLinka (celu nameru + żywych wrogów) — z SuitPackets.send. */
    public static volatile Consumer<DataLink> DATALINK_HOOK;

    /** Klient: odbiorca wyniku przełączenia synergii. */
    public static volatile Consumer<LinkResult> LINK_HOOK;

    /**
     * Must be called during payload registration; each TYPE id may be registered once, and the
     * reader and writer of each CODEC must match field for field.
     */
    public static void register(PayloadRegistrar reg) {
        reg.playToClient(CoreSync.TYPE, CoreSync.CODEC, (p, c) -> {
            // Hooks exist only on the client, so on a dedicated server the payload is ignored
            // before any work is queued.
            if (FMLEnvironment.dist != Dist.CLIENT) return;
            c.enqueueWork(() -> {
                // The volatile hook is read once into a local, so a reassignment from another
                // thread cannot null it between the check and the call.
                Consumer<CoreSync> h = SYNC_HOOK;
                if (h != null) h.accept(p);
            });
        });
        reg.playToClient(DataLink.TYPE, DataLink.CODEC, (p, c) -> {
            if (FMLEnvironment.dist != Dist.CLIENT) return;
            c.enqueueWork(() -> {
                Consumer<DataLink> h = DATALINK_HOOK;
                if (h != null) h.accept(p);
            });
        });
        reg.playToClient(LinkResult.TYPE, LinkResult.CODEC, (p, c) -> {
            if (FMLEnvironment.dist != Dist.CLIENT) return;
            c.enqueueWork(() -> {
                Consumer<LinkResult> h = LINK_HOOK;
                if (h != null) h.accept(p);
            });
        });
        // Pakiety rozkazów skrzydłowych rejestrowane razem z kwantowymi.
        WingmanCommandPackets.register(reg);
        // The whole handler runs on the server main thread. Payloads from anything other than a
        // ServerPlayer, or over the NANO_ASSIGN rate limit, get no reply at all.
        reg.playToServer(LinkToggle.TYPE, LinkToggle.CODEC, (p, c) -> c.enqueueWork(() -> {
            var player = c.player();
            if (player instanceof ServerPlayer sp
                    && PacketRateLimit.allow(sp, PacketRateLimit.NANO_ASSIGN)) {
                // The int result is narrowed to a byte, so only codes in -128..127 reach the
                // client unchanged.
                int result = QuantumLinks.toggle(sp, p.key());
                // The reply echoes the requested key so the client can tell which synergy the
                // result belongs to.
                SuitPackets.send(sp, new LinkResult(p.key(), (byte) result));
            }
        }));
    }

    /** Klient → serwer: właczenie/wyłączenie synergii kontrolera. */
    public record LinkToggle(String key) implements CustomPacketPayload {
        public static final Type<LinkToggle> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mio_icif", "quantum_link_toggle"));
        /**
         * Keys are capped at 128 characters on both sides; FriendlyByteBuf.readUtf rejects a
         * longer string instead of truncating it.
         */
        public static final StreamCodec<FriendlyByteBuf, LinkToggle> CODEC = StreamCodec.of(
                (b, p) -> b.writeUtf(p.key, 128),
                b -> new LinkToggle(b.readUtf(128)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Serwer → klient: wynik przełączenia synergii. */
    public record LinkResult(String key, byte result) implements CustomPacketPayload {
        public static final Type<LinkResult> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mio_icif", "quantum_link_result"));
        /**
         * The key is written before the result byte, and the reader consumes them in that same
         * order.
         */
        public static final StreamCodec<FriendlyByteBuf, LinkResult> CODEC = StreamCodec.of(
                (b, p) -> { b.writeUtf(p.key, 128); b.writeByte(p.result); },
                b -> new LinkResult(b.readUtf(128), b.readByte()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Serwer → klient: stan rdzenia kwantowego. */
    public record CoreSync(float coherence, float max, int decoherent, int decoherentMax, boolean online,
            boolean regenerating, int phaseTicks, int phaseMax, boolean field, int fieldTicks, int dilationTicks,
            int dilationMax, int blinkCharges, int blinkMax, int blinkRecharge, int blinkRechargeMax)
            implements CustomPacketPayload {

        public static final Type<CoreSync> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mio_icif", "quantum_core_sync"));
        /**
         * Ints go out as VarInts, so small non-negative values such as 20 take one byte each,
         * while any negative value takes five. The two floats always take four bytes each.
         */
        public static final StreamCodec<FriendlyByteBuf, CoreSync> CODEC = StreamCodec.of(
                (b, p) -> {
                    b.writeFloat(p.coherence);
                    b.writeFloat(p.max);
                    b.writeVarInt(p.decoherent);
                    b.writeVarInt(p.decoherentMax);
                    b.writeBoolean(p.online);
                    b.writeBoolean(p.regenerating);
                    b.writeVarInt(p.phaseTicks);
                    b.writeVarInt(p.phaseMax);
                    b.writeBoolean(p.field);
                    b.writeVarInt(p.fieldTicks);
                    b.writeVarInt(p.dilationTicks);
                    b.writeVarInt(p.dilationMax);
                    b.writeVarInt(p.blinkCharges);
                    b.writeVarInt(p.blinkMax);
                    b.writeVarInt(p.blinkRecharge);
                    b.writeVarInt(p.blinkRechargeMax);
                },
                b -> new CoreSync(b.readFloat(), b.readFloat(), b.readVarInt(), b.readVarInt(),
                        b.readBoolean(), b.readBoolean(), b.readVarInt(), b.readVarInt(), b.readBoolean(),
                        b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readVarInt(),
                        b.readVarInt(), b.readVarInt()));

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Serwer → klient: cel namieru + ID wrogów widzianych przez skrzydłowych. */
    public record DataLink(int marked, int[] seen) implements CustomPacketPayload {

        /** Maksymalna liczba przesyłanych ID wrogów. */
        public static final int MAX = 64;

        public static final Type<DataLink> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mio_icif", "quantum_datalink"));
        public static final StreamCodec<FriendlyByteBuf, DataLink> CODEC = StreamCodec.of(
                (b, p) -> {
                    // A VarInt of -1 would take five bytes; shifting by one makes "no target" a
                    // single zero byte.
                    b.writeVarInt(p.marked + 1); // brak celu (-1) → 0
                    // The loop writes only the count returned by PacketLimits.writeCount, which is
                    // the same count the reader gets back.
                    int n = PacketLimits.writeCount(b, p.seen.length, MAX);
                    for (int i = 0; i < n; i++) b.writeVarInt(p.seen[i]);
                },
                b -> {
                    // This undoes the writer's shift, so 0 becomes -1 (no target) and 5 becomes
                    // entity id 4.
                    int marked = b.readVarInt() - 1;
                    // The count is read against the same MAX the writer used; that many VarInt ids
                    // follow.
                    int n = PacketLimits.readCount(b, MAX, "datalink entity");
                    int[] seen = new int[n];
                    for (int i = 0; i < n; i++) seen[i] = b.readVarInt();
                    return new DataLink(marked, seen);
                });

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
