/*
 * Links to the rtsbuilding API by method handles on first use, then every tenth server tick asks
 * it how many blocks each online player still has to place or mine, keeping a Watch for that
 * player while either count is positive. Block neighbor-notify events add changed positions near a
 * watched player to that player's queue when the change fits the job: air for mining, or the batch
 * item for placing. Each poll drains up to MAX_SEND queued sites into a Sites packet sent to the
 * player and everyone tracking them, and the client stores it in LAST and runs CLIENT_HOOK. A
 * failure to link or call the API turns the assist OFF until server stop resets it to UNKNOWN.
 */
package com.beldaria.singularity_iteration.common.builder;

import com.beldaria.singularity_iteration.common.Singularity_Iteration;
import com.beldaria.singularity_iteration.common.armory.ArmoryRemoteService;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Watches the RTS Building mod (rtsbuilding) for a player's batched place/mine job and forwards the block sites that
 * job changes to clients, so builder drones can assist. The rtsbuilding API is linked by reflection, so nothing links
 * when it is absent.
 */
@EventBusSubscriber(modid = "mio_icif")
public final class RtsDroneAssist {
    /**
     * ready() calls init only from UNKNOWN, so OFF stays in place until onServerStopped resets the
     * state.
     */
    private static final int UNKNOWN = 0;
    private static final int READY = 1;
    private static final int OFF = -1;

    private static int state = UNKNOWN;

    /**
     * Set only by init and used only after state is READY.
     */
    private static MethodHandle apiGet;
    private static MethodHandle placement;
    private static MethodHandle mining;
    private static MethodHandle placeRemaining;
    private static MethodHandle placeItem;
    private static MethodHandle mineRemaining;

    /** Per player, while they have an active RTS job: the dimension to follow changes in + the site FIFO. */
    private static final Map<UUID, Watch> WATCH = new HashMap<>();

    /** Last site packet received on the client. */
    public static volatile Sites LAST;

    /** Wired by client-only code; run after a new site packet arrives. */
    public static volatile Runnable CLIENT_HOOK;

    /**
     * Links lazily on the first call and returns true only when every handle was found.
     */
    private static boolean ready() {
        if (state == UNKNOWN) {
            init();
        }
        return state == READY;
    }

    private static void init() {
        // When the mod is absent, no class lookup is attempted.
        if (!ModList.get().isLoaded("rtsbuilding")) {
            state = OFF;
            return;
        }
        try {
            ClassLoader cl = RtsDroneAssist.class.getClassLoader();
            // publicLookup resolves only public members of public classes, so any other signature
            // ends in the catch below.
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            // Passing false loads the classes without running their static initializers.
            Class<?> api = Class.forName("com.rtsbuilding.rtsbuilding.api.RtsAPI", false, cl);
            Class<?> place = Class.forName("com.rtsbuilding.rtsbuilding.api.RtsPlacementAPI", false, cl);
            Class<?> mine = Class.forName("com.rtsbuilding.rtsbuilding.api.RtsMiningAPI", false, cl);
            // Each lookup states an exact signature; a mismatch throws, and the catch turns the
            // assist OFF.
            apiGet = lookup.findStatic(api, "get", MethodType.methodType(api));
            placement = lookup.findVirtual(api, "placement", MethodType.methodType(place));
            mining = lookup.findVirtual(api, "mining", MethodType.methodType(mine));
            placeRemaining = lookup.findVirtual(place, "getPlaceBatchRemainingBlocks",
                    MethodType.methodType(int.class, ServerPlayer.class));
            placeItem = lookup.findVirtual(place, "getPlaceBatchItemId",
                    MethodType.methodType(String.class, ServerPlayer.class));
            mineRemaining = lookup.findVirtual(mine, "getAreaDestroyRemainingBlocks",
                    MethodType.methodType(int.class, ServerPlayer.class));
            state = READY;
            Singularity_Iteration.LOGGER
                    .info("Armory: RTS Building found, builder drones assist its jobs");
        } catch (Throwable t) {
            // Catching Throwable also covers linkage errors, so a missing or changed API never
            // stops the server tick.
            state = OFF;
            Singularity_Iteration.LOGGER
                    .warn("Armory: RTS Building API link failed, no drone assist ({})", t.toString());
        }
    }

    @SubscribeEvent
    static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Polls on ticks whose count is a multiple of 10, such as 0, 10 and 20; because of the
        // short-circuit, linking is only tried on those ticks.
        if (server.getTickCount() % 10 != 0 || !ready()) {
            return;
        }
        try {
            // The API object and both sub-APIs are fetched once per poll and shared by every
            // player.
            Object api = apiGet.invoke();
            Object place = placement.invoke(api);
            Object mine = mining.invoke(api);
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                int placeLeft = 0;
                int mineLeft = 0;
                String item = "";
                // Only query RTS for players that have an armory remote; everyone else stays idle.
                if (!ArmoryRemoteService.findRemote(player).isEmpty()) {
                    placeLeft = (int) placeRemaining.invoke(place, player);
                    mineLeft = (int) mineRemaining.invoke(mine, player);
                    if (placeLeft > 0) {
                        // Asked only while placing; null becomes "" so the equals check in
                        // onBlockChange always has a string to compare.
                        Object id = placeItem.invoke(place, player);
                        item = id == null ? "" : id.toString();
                    }
                }
                // Players without a remote always reach this branch with 0 and 0, so their watch
                // and any queued sites are dropped.
                if (placeLeft <= 0 && mineLeft <= 0) {
                    WATCH.remove(player.getUUID());
                    continue;
                }
                Watch w = WATCH.get(player.getUUID());
                // A watch from another dimension is replaced, which discards its queued sites.
                if (w == null || w.dimension != player.level().dimension()) {
                    w = new Watch(player.level().dimension());
                    WATCH.put(player.getUUID(), w);
                }
                // Flags are refreshed on every poll so onBlockChange matches against the current
                // job.
                w.placing = placeLeft > 0;
                w.mining = mineLeft > 0;
                w.itemId = item;
                if (!w.sites.isEmpty()) {
                    List<BlockPos> send = new ArrayList<>();
                    // Takes the oldest sites first; with 20 queued, polls send 8, 8 and then 4, in
                    // order.
                    while (!w.sites.isEmpty() && send.size() < RtsDroneAssist.MAX_SEND) {
                        send.add(w.sites.pollFirst());
                    }
                    // The item is sent only while placing, and mining is flagged only when not
                    // placing, so a player doing both jobs is reported as placing.
                    PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                            new Sites(player.getId(), w.placing ? w.itemId : "", w.mining && !w.placing, send));
                }
            }
        } catch (Throwable t) {
            // One failed call turns off assist for all players and clears every watch until the
            // server stops.
            state = OFF;
            WATCH.clear();
            Singularity_Iteration.LOGGER
                    .warn("Armory: RTS Building API call failed, drone assist off ({})", t.toString());
        }
    }

    @SubscribeEvent
    static void onBlockChange(BlockEvent.NeighborNotifyEvent event) {
        // Returns early when nothing is watched, and skips events from client levels.
        if (WATCH.isEmpty() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        BlockPos pos = event.getPos();
        boolean air = event.getState().isAir();
        // Worked out once per event from the block's item registry key, then compared to the
        // string the RTS API returned.
        String id = air ? "" : BuiltInRegistries.ITEM.getKey(event.getState().getBlock().asItem()).toString();
        for (Map.Entry<UUID, Watch> e : WATCH.entrySet()) {
            Watch w = e.getValue();
            if (w.dimension != level.dimension()) {
                continue;
            }
            // air == the player's destroy job, else the placed block matches the live batch item
            boolean match = air ? w.mining : (w.placing && id.equals(w.itemId));
            if (!match) {
                continue;
            }
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(e.getKey());
            // Needs the player online, in the same level object and within RANGE, comparing
            // squared distances (96 * 96 = 9216) to avoid a square root; only a repeat of the most
            // recently queued position is skipped.
            if (player == null || player.level() != level || player.blockPosition().distSqr(pos) > RANGE * RANGE
                    || pos.equals(w.sites.peekLast())) {
                continue;
            }
            // Stored as an immutable copy because the event's position object may be mutable.
            w.sites.addLast(pos.immutable());
            // Keeps the newest MAX_QUEUE sites; with 35 queued, the three oldest are dropped.
            while (w.sites.size() > MAX_QUEUE) {
                w.sites.pollFirst();
            }
        }
    }

    @SubscribeEvent
    static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logging out discards that player's queued sites.
        WATCH.remove(event.getEntity().getUUID());
    }

    /** Drop all watch state on server stop. Re-init re-links the API. */
    @SubscribeEvent
    static void onServerStopped(ServerStoppedEvent event) {
        WATCH.clear();
        // UNKNOWN makes the next server start relink the API.
        state = UNKNOWN;
    }

    /**
     * Per-player job state; the dimension is fixed, so a dimension change needs a new instance.
     */
    private static final class Watch {
        final ResourceKey<Level> dimension;
        String itemId = "";
        boolean placing;
        boolean mining;
        final ArrayDeque<BlockPos> sites = new ArrayDeque<>();

        Watch(ResourceKey<Level> dimension) {
            this.dimension = dimension;
        }
    }

    // Queue 32 so a big area batch chunks across ticks in order.
    static final double RANGE = 96.0;
    static final int MAX_QUEUE = 32;
    /**
     * The codec clamps the site count to a literal 8 both ways, so this value must stay equal to
     * that literal for every drained site to be sent.
     */
    static final int MAX_SEND = 8;

    /**
     * S to C: the queued build sites a player's batch covers, plus which build item or whether it is a destroy job.
     */
    public record Sites(int playerId, String itemId, boolean mining, List<BlockPos> sites)
            implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Sites> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("mio_icif", "rts_drone_sites"));

        public static final StreamCodec<RegistryFriendlyByteBuf, Sites> CODEC = StreamCodec.of(
                (buf, packet) -> {
                    buf.writeVarInt(packet.playerId);
                    // The item string is limited to 128 characters, and decode reads with the same
                    // limit.
                    buf.writeUtf(packet.itemId, 128);
                    buf.writeBoolean(packet.mining);
                    // Encodes at most 8 sites and ignores any beyond that.
                    int n = Math.min(8, packet.sites.size());
                    buf.writeVarInt(n);
                    for (int i = 0; i < n; i++) {
                        buf.writeBlockPos(packet.sites.get(i));
                    }
                },
                buf -> {
                    int id = buf.readVarInt();
                    String item = buf.readUtf(128);
                    boolean mining = buf.readBoolean();
                    // Clamping the decoded count bounds the list size whatever count the buffer
                    // holds.
                    int n = Math.min(8, buf.readVarInt());
                    List<BlockPos> sites = new ArrayList<>(n);
                    for (int i = 0; i < n; i++) {
                        sites.add(buf.readBlockPos());
                    }
                    return new Sites(id, item, mining, sites);
                });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        public static void handle(Sites packet, IPayloadContext context) {
            // Returns at once on a dedicated server, so LAST and CLIENT_HOOK are used only on the
            // client.
            if (FMLEnvironment.dist != Dist.CLIENT) {
                return;
            }
            // Runs on the main thread; LAST is set before the hook runs so the hook sees the new
            // packet.
            context.enqueueWork(() -> {
                Runnable hook = CLIENT_HOOK;
                LAST = packet;
                if (hook != null) {
                    hook.run();
                }
            });
        }
    }

    /**
     * Only static members, so no instances are created.
     */
    private RtsDroneAssist() {
    }
}
