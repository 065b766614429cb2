/*
 * Defines the two wingman network payloads and registers their handlers. A Command travels from
 * client to server; its handler runs on the main thread through enqueueWork and reaches
 * WingmanCommands.handle only when the sender is a ServerPlayer and PacketRateLimit.allow passes
 * for BUCKET. A Squad travels from server to client and is handed to whatever consumer sits in
 * SQUAD_HOOK when the work runs; with no hook set it is dropped. Entity ids are written shifted up
 * by one, so -1 goes over the wire as 0.
 */
package com.beldaria.singularity_iteration.common.armory;

import com.beldaria.singularity_iteration.common.util.PacketLimits;
import com.beldaria.singularity_iteration.common.util.PacketRateLimit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Wingman payloads: per-unit {@link Command}s go to the server (rate limited), and the squad
 * picture comes back to the client as one {@link Squad}.
 */
public final class WingmanCommandPackets {

    private WingmanCommandPackets() {}

    /** "All units" — the nil UUID. */
    public static final UUID ALL = new UUID(0, 0);

    public static void register(PayloadRegistrar registrar) {
        registrar.playToServer(Command.TYPE, Command.CODEC, (p, c) -> c.enqueueWork(() -> {
            // A command from a non-server player, or one refused by the rate limit, is dropped
            // without any reply to the sender.
            if (c.player() instanceof ServerPlayer sp && PacketRateLimit.allow(sp, BUCKET))
                WingmanCommands.handle(sp, p);
        }));
        registrar.playToClient(Squad.TYPE, Squad.CODEC, (p, c) -> {
            // Outside the client dist the payload is ignored before any work is queued.
            if (FMLEnvironment.dist != Dist.CLIENT) return;
            c.enqueueWork(() -> {
                // The volatile hook is read once into a local, so clearing it on another thread
                // between the null check and the call cannot cause a null pointer.
                var hook = SQUAD_HOOK;
                if (hook != null) hook.accept(p);
            });
        });
    }

    /** Set on the client to receive squad updates; kept as a plain consumer so this class doesn't
     *  reference client-only types. */
    public static volatile Consumer<Squad> SQUAD_HOOK;

    public static final PacketRateLimit.Bucket BUCKET =
            new PacketRateLimit.Bucket("wingman_command", 8, 4);

    /** One unit's order. Action is interpreted server-side by {@link WingmanCommands}. */
    public record Command(byte action, UUID unit, byte arg, double x, double y, double z, int target)
            implements CustomPacketPayload {
        public static final Type<Command> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("mio_icif", "wingman_command"));
        /**
         * The reader must consume fields in exactly the order the writer emits them; reordering
         * either side shifts every field after the change.
         */
        public static final StreamCodec<FriendlyByteBuf, Command> CODEC = StreamCodec.of(
                (b, p) -> {
                    b.writeByte(p.action);
                    b.writeUUID(p.unit);
                    b.writeByte(p.arg);
                    b.writeDouble(p.x);
                    b.writeDouble(p.y);
                    b.writeDouble(p.z);
                    // Shifted by one so the "no target" value -1 encodes as VarInt 0 (one byte)
                    // rather than a negative number; for example, target 41 is written as 42 and
                    // read back as 42 - 1 = 41.
                    b.writeVarInt(p.target + 1);
                },
                b -> new Command(b.readByte(), b.readUUID(), b.readByte(),
                        b.readDouble(), b.readDouble(), b.readDouble(), b.readVarInt() - 1));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** One unit as the panel sees it. */
    public record Unit(UUID id, int entityId, byte set, byte mode, boolean individual, byte order,
                       float ox, float oy, float oz, int focus, float health, float energy,
                       byte state, byte where, float x, float y, float z) {
        void write(FriendlyByteBuf b) {
            b.writeUUID(id);
            // Same +1 shift as the command target, so entityId -1 is written as 0; read subtracts
            // it again.
            b.writeVarInt(entityId + 1);
            b.writeByte(set);
            b.writeByte(mode);
            b.writeBoolean(individual);
            b.writeByte(order);
            b.writeFloat(ox); b.writeFloat(oy); b.writeFloat(oz);
            // focus uses the same shift, so -1 survives the round trip.
            b.writeVarInt(focus + 1);
            b.writeFloat(health); b.writeFloat(energy);
            b.writeByte(state);
            b.writeByte(where);
            b.writeFloat(x); b.writeFloat(y); b.writeFloat(z);
        }
        /**
         * Mirrors write field for field, undoing both +1 shifts.
         */
        static Unit read(FriendlyByteBuf b) {
            return new Unit(b.readUUID(), b.readVarInt() - 1, b.readByte(), b.readByte(), b.readBoolean(),
                    b.readByte(), b.readFloat(), b.readFloat(), b.readFloat(), b.readVarInt() - 1,
                    b.readFloat(), b.readFloat(), b.readByte(), b.readByte(),
                    b.readFloat(), b.readFloat(), b.readFloat());
        }
    }

    /** The whole command picture. */
    public record Squad(boolean commander, boolean datalink, byte squadMode, int recallCooldown,
                        int holdRadius, int suppressRadius, List<Unit> units) implements CustomPacketPayload {
        /** Bounds the {@code units} count written and read, so a forged count can't force a large
         *  allocation. */
        public static final int MAX_UNITS = 12;

        public static final Type<Squad> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("mio_icif", "wingman_squad"));
        public static final StreamCodec<FriendlyByteBuf, Squad> CODEC = StreamCodec.of(
                (b, p) -> {
                    b.writeBoolean(p.commander);
                    b.writeBoolean(p.datalink);
                    b.writeByte(p.squadMode);
                    // Negative values are clamped to 0 before writing, so a recallCooldown of -3
                    // reaches the client as 0.
                    b.writeVarInt(Math.max(0, p.recallCooldown));
                    b.writeVarInt(Math.max(0, p.holdRadius));
                    b.writeVarInt(Math.max(0, p.suppressRadius));
                    // Only the count returned by writeCount is written, so the loop always emits
                    // exactly as many units as the header declares.
                    int n = PacketLimits.writeCount(b, p.units.size(), MAX_UNITS);
                    for (int i = 0; i < n; i++) p.units.get(i).write(b);
                },
                b -> {
                    boolean commander = b.readBoolean();
                    boolean datalink = b.readBoolean();
                    byte mode = b.readByte();
                    int cooldown = b.readVarInt();
                    // Both radii are capped on read; a received holdRadius of 200 becomes 64. The
                    // cooldown is passed through unchanged.
                    int hold = Math.min(64, b.readVarInt());
                    int suppress = Math.min(64, b.readVarInt());
                    int n = PacketLimits.readCount(b, MAX_UNITS, "squad unit");
                    // The list is presized to the count that readCount checked against MAX_UNITS.
                    List<Unit> units = new ArrayList<>(n);
                    for (int i = 0; i < n; i++) units.add(Unit.read(b));
                    return new Squad(commander, datalink, mode, cooldown, hold, suppress, units);
                });
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
