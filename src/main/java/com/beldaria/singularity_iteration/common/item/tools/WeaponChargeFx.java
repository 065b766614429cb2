package com.beldaria.singularity_iteration.common.item.tools;

import com.beldaria.singularity_iteration.common.client.render.WeaponChargeFxClient;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Charge-indicator + shoot-flash payload relayed to tracking clients. The
 * client-only FX code lives in com.beldaria.singularity_iteration.common.client.
 * render.WeaponChargeFxClient and is referenced only behind
 * FMLEnvironment.dist == Dist.CLIENT.
 */
public final class WeaponChargeFx {
    private WeaponChargeFx() {}

    /** Fill fraction mapped from this shot's EU cost. */
    public static float power(long euPerShot) {
        // Maps cost to a fill on a log scale, where each factor of ten in EU adds 0.2. For
        // example, a cost of 100 EU gives 0.4 and 1000 EU gives 0.6. The result is clamped to the
        // range [0.15, 1], so any cost of at least 100000 EU gives 1. Costs below 1 are treated as
        // 1 to keep log10 finite.
        return (float) Math.max(0.15, Math.min(1.0, Math.log10(Math.max(1L, euPerShot)) / 5.0));
    }

    /** Relay a shot to the shooter + all clients tracking them (flash + charge line). */
    public static void emit(Player shooter, InteractionHand hand, long euPerShot, int beamColor) {
        // Non-server players, such as the client-side player, get no relay.
        if (!(shooter instanceof ServerPlayer sp)) return;
        try {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp,
                    new Shot(sp.getId(), hand == InteractionHand.MAIN_HAND, power(euPerShot), beamColor));
        } catch (RuntimeException ex) {
            // FX is cosmetic: a failed send must not break firing.
        }
    }

    /** Generic shooter: players get the hand-aware relay, other entities relay
     *  to the clients tracking them. */
    public static void emit(LivingEntity shooter, boolean mainHand, long euPerShot, int beamColor) {
        if (shooter instanceof ServerPlayer sp) {
            emit(sp, mainHand ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND, euPerShot, beamColor);
            return;
        }
        // Unlike the player path, this send is not wrapped in a try/catch, so a failure here
        // reaches the caller.
        if (shooter.level().isClientSide) return;
        PacketDistributor.sendToPlayersTrackingEntity(shooter,
                new Shot(shooter.getId(), mainHand, power(euPerShot), beamColor));
    }

    public record Shot(int entityId, boolean mainHand, float power, int color) implements CustomPacketPayload {
        public static final Type<Shot> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mio_icif", "weapon_charge_fx"));

        /**
         * The write order must match the read order: varint id, boolean, float, int.
         */
        public static final StreamCodec<ByteBuf, Shot> CODEC = StreamCodec.of(
                (buf, p) -> {
                    FriendlyByteBuf b = new FriendlyByteBuf(buf);
                    b.writeVarInt(p.entityId);
                    b.writeBoolean(p.mainHand);
                    b.writeFloat(p.power);
                    b.writeInt(p.color);
                },
                buf -> {
                    FriendlyByteBuf b = new FriendlyByteBuf(buf);
                    int id = b.readVarInt();
                    boolean main = b.readBoolean();
                    float pwr = b.readFloat();
                    int color = b.readInt();
                    // Untrusted wire input: a non-finite power falls back to 0.5,
                    // otherwise power is clamped to [0,1].
                    if (!Float.isFinite(pwr)) pwr = 0.5F;
                    return new Shot(id, main, Math.max(0F, Math.min(1F, pwr)), color);
                });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        public static void handle(Shot payload, IPayloadContext context) {
            // Only run on the physical client.
            if (FMLEnvironment.dist != Dist.CLIENT) return;
            // Deferred to the main thread because the FX code touches client state, and payload
            // handlers may run off-thread.
            context.enqueueWork(() -> WeaponChargeFxClient.play(payload));
        }
    }
}
