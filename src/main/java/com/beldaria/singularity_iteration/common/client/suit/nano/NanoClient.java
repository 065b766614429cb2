package com.beldaria.singularity_iteration.common.client.suit.nano;

import com.beldaria.singularity_iteration.common.client.suit.FcsClientConfig;
import com.beldaria.singularity_iteration.common.registry.mio_icif_sounds;
import com.beldaria.singularity_iteration.common.suit.SuitSensorData;
import com.beldaria.singularity_iteration.common.suit.SuitModuleItem;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.core.CoreConfig;
import com.beldaria.singularity_iteration.common.suit.core.FrameCore;
import com.beldaria.singularity_iteration.common.suit.core.FrameCores;
import com.beldaria.singularity_iteration.common.suit.nano.NanoCoreState;
import com.beldaria.singularity_iteration.common.suit.nano.NanoPackets;
import com.beldaria.singularity_iteration.common.suit.nano.NanoSuit;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumActions;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumPackets;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Client side of the nanosuit bursts. The server is authoritative: {@link NanoPackets.CoreSync}
 * replaces the local view outright.
 * <p>
 * Both key slots share the state below; the per-slot arrays are {@code lastSlot}-indexed so the
 * HUD can flash the button that was pressed. This class owns state and ticking only; drawing
 * is {@code NanoHud}, key registration lives in the mod bus block below.
 */
public final class NanoClient {
    private NanoClient() {}

    /** Key handles for the HUD's button labels (null until {@code RegisterKeyMappingsEvent}). */
    public static KeyMapping PRIMARY_KEY;
    public static KeyMapping SECONDARY_KEY;
    /** The frame-core burst key. */
    public static KeyMapping CORE_KEY;

    /** Short label for a key mapping — {@code "-"} when unbound, {@code fallback} when not registered. */
    public static String keyLabel(@Nullable KeyMapping key, String fallback) {
        if (key == null) return fallback;
        if (key.isUnbound()) return "-";
        return compactKey(key.getTranslatedKeyMessage().getString());
    }

    /**
     * The HUD ring shows at most 3 characters: initials for multi-word names (digit words kept
     * whole), uppercase for short names, otherwise the first 3 characters.
     */
    static String compactKey(String name) {
        String s = name.trim();
        if (s.isEmpty()) return "?";
        // Names of three characters or fewer are shown whole, uppercased.
        if (s.length() <= 3) return s.toUpperCase(java.util.Locale.ROOT);
        // Splits on runs of whitespace, underscore or hyphen, so "Left Shift" gives "LS" and
        // "Page_Up" gives "PU".
        String[] words = s.split("[\\s_\\-]+");
        if (words.length > 1) {
            StringBuilder out = new StringBuilder();
            for (String w : words) {
                if (w.isEmpty()) continue;
                // A word made only of digits is kept whole, so "Numpad 5" gives "N5".
                out.append(w.chars().allMatch(Character::isDigit) ? w : String.valueOf(Character.toUpperCase(w.charAt(0))));
            }
            // A name made only of separators leaves nothing here and falls through to its first 3
            // raw characters.
            if (!out.isEmpty()) return out.length() > 3 ? out.substring(0, 3) : out.toString();
        }
        return s.substring(0, 3);
    }

    // ===== shared state =================================================================

    /** {@link #ticks} when the local player's discharge was last confirmed. */
    static int dischargeAt = -10000;
    /** Last core-burst denial — stamp for the HUD flash + reason. */
    static int coreDeniedAt = -100;
    static int coreDeniedReason;

    @Nullable
    static NanoPackets.CoreSync sync;
    /**
     * Client tick counter; every "...At" stamp in this class is a value of it and is compared by
     * difference.
     */
    static int ticks;

    // --- the dash's predictive motion ---------------------------------------------------
    static int dashTick = -1;
    static Vec3 dashDir = Vec3.ZERO;
    static float dashDistance;
    /** Per-tick weights of the dash distance. */
    private static final float[] DASH_PROFILE = {1.0F, 1.0F, 0.92F, 0.78F, 0.56F, 0.34F};

    // --- button pop + denied flash (indexed by lastSlot) ---------------------------------
    static final int[] usedAt = {-100, -100};
    static final int[] deniedAt = {-100, -100};
    static final int[] deniedReason = {0, 0};
    /**
     * Slot of the most recent key press; FX and denials arriving later are credited to it.
     */
    static int lastSlot;

    static int overheatAt = -100;

    // --- heat-feedback jitter ------------------------------------------------------------
    static boolean hfSync;
    /** Client tick when the jitter level last rose. */
    static int hfSyncSince;
    static int hfLevel;

    // --- landing detection for the shock-gel bonus jump -----------------------------------
    static int landedAt = -100;
    /**
     * Highest fall distance seen during the current airborne stretch.
     */
    private static float airFall;
    private static boolean wasOnGround = true;

    // ===== mod bus wiring ===============================================================

    @net.neoforged.fml.common.EventBusSubscriber(modid = "mio_icif", value = net.neoforged.api.distmarker.Dist.CLIENT,
            bus = net.neoforged.fml.common.EventBusSubscriber.Bus.MOD)
    public static final class ModEvents {
        @net.neoforged.bus.api.SubscribeEvent
        static void keys(net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent event) {
            PRIMARY_KEY = new KeyMapping("key.mio_icif.nano_burst_primary",
                    com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM,
                    com.mojang.blaze3d.platform.InputConstants.KEY_V, "key.category.mio_icif");
            SECONDARY_KEY = new KeyMapping("key.mio_icif.nano_burst_secondary",
                    com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM,
                    com.mojang.blaze3d.platform.InputConstants.KEY_B, "key.category.mio_icif");
            // core burst binding — default R, rebindable
            CORE_KEY = new KeyMapping("key.mio_icif.core_burst",
                    com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM,
                    com.mojang.blaze3d.platform.InputConstants.KEY_R, "key.category.mio_icif");
            event.register(PRIMARY_KEY);
            event.register(SECONDARY_KEY);
            event.register(CORE_KEY);
        }

        @net.neoforged.bus.api.SubscribeEvent
        static void shaders(net.neoforged.neoforge.client.event.RegisterShadersEvent event) {
            NanoRender.registerShaders(event);
        }

        @net.neoforged.bus.api.SubscribeEvent
        static void layers(net.neoforged.neoforge.client.event.RegisterGuiLayersEvent event) {
            event.registerAbove(net.neoforged.neoforge.client.gui.VanillaGuiLayers.CROSSHAIR,
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("mio_icif", "nano_hud"),
                    NanoHud::render);
        }

        @net.neoforged.bus.api.SubscribeEvent
        static void setup(net.neoforged.fml.event.lifecycle.FMLClientSetupEvent event) {
            // Packet handlers reach client state through these hooks, set only on the client side.
            NanoPackets.SYNC_HOOK = NanoClient::acceptSync;
            NanoPackets.FX_HOOK = NanoClient::acceptFx;
            // the synced core state is known for the LOCAL player only; everyone else resolves to null
            NanoSuit.CLIENT_VIEW = player -> {
                Minecraft mc = Minecraft.getInstance();
                NanoPackets.CoreSync s = sync;
                // Other players, or no sync yet, give null, so callers must handle a missing view.
                if (s == null || player != mc.player) return null;
                NanoCoreState view = new NanoCoreState();
                view.reserve = s.reserve();
                view.heat = s.heat();
                view.overheated = s.overheated();
                view.primary = s.primaryChoice();
                view.secondary = s.secondaryChoice();
                view.camoTicks = s.camoTicks();
                return view;
            };
            // full key names for the module items' action hint
            SuitModuleItem.ACTION_KEYS = () -> fullName(PRIMARY_KEY, "V") + "/" + fullName(SECONDARY_KEY, "B");
        }

        private static String fullName(@Nullable KeyMapping key, String fallback) {
            return key == null ? fallback : key.getTranslatedKeyMessage().getString();
        }
    }

    static void acceptSync(NanoPackets.CoreSync s) {
        sync = s;
    }

    // ===== burst FX ======================================================================

    static void acceptFx(NanoPackets.Fx fx) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // Only effects for the local player update the HUD stamps and dash prediction; others only
        // draw.
        boolean self = mc.player != null && fx.entityId() == mc.player.getId();
        switch (fx.kind()) {
            case 0 -> {
                if (self) {
                    dashDir = new Vec3(fx.a(), 0, fx.b());
                    dashDistance = fx.c();
                    // Starts the predicted dash; playerTick then applies one DASH_PROFILE step per
                    // tick.
                    dashTick = 0;
                    usedAt[lastSlot] = ticks;
                }
                NanoFx.startDash(fx, self);
            }
            case 1 -> {
                if (self) usedAt[lastSlot] = ticks;
                NanoFx.startEmp(fx, self);
            }
            case 2 -> {
                if (self) usedAt[lastSlot] = ticks;
                NanoFx.camoOn(fx.entityId(), fx.a() > 0.5F, true);
            }
            // The amount is carried in the float field a and truncated to int.
            case 3 -> NanoFx.camoOff(fx.entityId(), (int) fx.a());
            case 4 -> NanoFx.camoOn(fx.entityId(), fx.a() > 0.5F, false);
            case 5 -> {
                // The denial reason is carried in the float field a.
                if (self) deny((int) fx.a());
            }
            case 6 -> {
                if (self) overheatAt = ticks;
                NanoFx.overheat(fx.entityId());
            }
            // ===== mesh ========================================================================
            case 7 -> {
                if (self) usedAt[lastSlot] = ticks;
                NanoFx.meshOn(fx.entityId(), (int) fx.a(), (int) fx.b());
            }
            case 8 -> NanoFx.meshOff(fx.entityId());
            case 9 -> {
                NanoFx.meshHit(fx.entityId(), new Vec3(fx.a(), fx.b(), fx.c()));
                SuitSensorData.shieldHit(fx.entityId(), fx.a(), fx.b(), fx.c());
            }
            case 10 -> {
                if (self) {
                    usedAt[lastSlot] = ticks;
                    NanoFx.recon(fx.targets(), (int) fx.a());
                }
            }
            case 11 -> NanoFx.reconCloud(fx);
            case 12 -> NanoFx.rebound(fx);
            case 13 -> {
                if (self) dischargeAt = ticks;
                NanoFx.startDischarge(fx, self);
            }
            case 14 -> {
                if (self) {
                    coreDeniedAt = ticks;
                    coreDeniedReason = (int) fx.a();
                    play(mio_icif_sounds.NANO_DENIED.get(), 0.85F, 0.6F);
                }
            }
            default -> {
                // Quantum suit effects
                if (fx.kind() >= 32) QuantumClient.acceptFx(fx, self);
            }
        }
    }

    private static void deny(int reason) {
        deniedAt[lastSlot] = ticks;
        deniedReason[lastSlot] = reason;
        play(mio_icif_sounds.NANO_DENIED.get(), 1.0F, 0.6F);
    }

    static void play(net.minecraft.sounds.SoundEvent sound, float pitch, float volume) {
        Minecraft.getInstance().getSoundManager()
                .play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(sound, pitch, volume));
    }

    // ===== game events ===================================================================

    @net.neoforged.fml.common.EventBusSubscriber(modid = "mio_icif", value = net.neoforged.api.distmarker.Dist.CLIENT)
    public static final class GameEvents {
        @net.neoforged.bus.api.SubscribeEvent
        static void tick(net.neoforged.neoforge.client.event.ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            LocalPlayer player = mc.player;
            // Without a player or level all state is dropped, so a new world starts clean.
            if (player == null || mc.level == null) {
                clear();
                return;
            }
            // Shown values are eased before key presses, so this tick's press gates read the sync
            // as it stands.
            ticks++;
            tickShown();
            while (PRIMARY_KEY != null && PRIMARY_KEY.consumeClick()) press(mc, player, 0);
            while (SECONDARY_KEY != null && SECONDARY_KEY.consumeClick()) press(mc, player, 1);
            while (CORE_KEY != null && CORE_KEY.consumeClick()) pressCore(mc, player);
            int level = NanoSuit.hfLevel(player);
            // stamp the tick the jitter level rose
            if (level > hfLevel) hfSyncSince = ticks;
            hfLevel = level;
            hfSync = level > 0;
            NanoFx.tick(mc, ticks);
            QuantumActionFx.tick(mc, ticks);
            QuantumClient.tick(mc);
        }

        // --- clientside dash prediction, before the player moves --------------------------

        @net.neoforged.bus.api.SubscribeEvent
        static void playerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Pre event) {
            if (!(event.getEntity() instanceof LocalPlayer player) || dashTick < 0) return;
            // Flying or riding cancels the rest of the dash.
            if (dashTick >= DASH_PROFILE.length || player.isPassenger() || player.getAbilities().flying) {
                dashTick = -1; // finished or interrupted
                return;
            }
            float sum = 0;
            for (float w : DASH_PROFILE) sum += w;
            // Weights sum to 4.62, so with distance 9.24 the first tick moves 2.0 blocks and the
            // last 0.68.
            float speed = dashDistance * DASH_PROFILE[dashTick] / sum;
            Vec3 v = player.getDeltaMovement();
            // keep the existing fall speed while airborne, capped to a shallow descent
            double vy = player.onGround() ? 0 : Math.max(v.y, -0.04D);
            player.setDeltaMovement(dashDir.x * speed, vy, dashDir.z * speed);
            // The dash clears fall distance so it does not count toward fall damage.
            player.fallDistance = 0;
            dashTick++;
        }

        // --- suit module movement (after the player moves, same tick) ----------------------

        @net.neoforged.bus.api.SubscribeEvent
        static void playerTickPost(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
            if (!(event.getEntity() instanceof LocalPlayer player)) return;

            // --- landing tracker (shock gel bonus jump) ---------------------------------------
            if (!player.onGround()) {
                airFall = Math.max(airFall, player.fallDistance);
            } else {
                // only a real drop counts
                if (!wasOnGround && airFall >= 2.0F) landedAt = ticks;
                airFall = 0;
            }
            // Stored after the landing check so that check sees the previous tick's ground state.
            wasOnGround = player.onGround();

            // --- gecko setae: shift-hold wall climbing, grip on slippery ground ---------------
            int gecko = NanoSuit.level(player, SuitModuleType.GECKO_SETAE);
            if (gecko != 0 && !player.getAbilities().flying && !player.isPassenger()) {
                Vec3 v = player.getDeltaMovement();
                // gated by a wall probe so holding shift in open air doesn't lift the player
                if (player.isShiftKeyDown() && touchesWall(player)) {
                    // Climb speed per tick: 0.3 at level 2 and up, else 0.2.
                    double climb = gecko >= 2 ? 0.3D : 0.2D;
                    if (player.horizontalCollision) player.setDeltaMovement(v.x, climb, v.z);
                    else player.setDeltaMovement(v.x, gecko >= 2 ? 0 : Math.max(v.y, -0.08D), v.z);
                    player.fallDistance = 0;
                    // The return skips the ground-grip step below while climbing.
                    return;
                }
                if (player.onGround()) {
                    BlockPos below = player.getBlockPosBelowThatAffectsMyMovement();
                    float friction = player.level().getBlockState(below).getFriction(player.level(), below, player);
                    // slippery blocks get scaled back toward normal-block grip
                    if (friction > 0.7F) player.setDeltaMovement(v.x * 0.6D / friction, v.y, v.z * 0.6D / friction);
                }
            }
        }

        // --- the shock-gel bonus jump --------------------------------------------------------

        @net.neoforged.bus.api.SubscribeEvent
        static void jump(net.neoforged.neoforge.event.entity.living.LivingEvent.LivingJumpEvent event) {
            if (!(event.getEntity() instanceof LocalPlayer player)) return;
            if (ticks - landedAt > 8) return; // bounce window: 8 ticks after the landing
            int gel = NanoSuit.level(player, SuitModuleType.SHOCK_GEL);
            if (gel == 0) return;
            // Consuming the stamp means a second jump in the same window gets no boost.
            landedAt = -100; // one bounce per landing
            Vec3 v = player.getDeltaMovement();
            player.setDeltaMovement(v.x * 1.15D, v.y * (gel >= 2 ? 1.8D : 1.5D), v.z * 1.15D);
        }

        @net.neoforged.bus.api.SubscribeEvent
        static void fov(net.neoforged.neoforge.client.event.ComputeFovModifierEvent event) {
            // dashTick equals the profile length on the last tick before playerTick clears it; the
            // min below keeps the index in range.
            if (dashTick < 0 || dashTick > DASH_PROFILE.length) return;
            float k = DASH_PROFILE[Math.min(DASH_PROFILE.length - 1, dashTick)];
            event.setNewFovModifier(event.getNewFovModifier()
                    * (1.0F + 0.12F * k * NanoFxIntensity.get()));
        }

        @net.neoforged.bus.api.SubscribeEvent
        static void logout(net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut event) {
            clear();
        }
    }

    private static void press(Minecraft mc, LocalPlayer player, int slot) {
        // Ignored while any screen is open or in spectator mode.
        if (mc.screen != null || player.isSpectator()) return;
        lastSlot = slot;
        NanoPackets.CoreSync s = sync;
        // A quantum sync still allows a burst when the nano core is offline.
        if (s == null || (!s.online() && !s.quantum())) {
            // no live core to burst
            player.displayClientMessage(Component.translatable("hud.mio_icif.nano.no_core"), true);
            deny(0);
            return;
        }
        String key = slot == 0 ? s.primaryKey() : s.secondaryKey();
        // client-side mirror of the server's gates
        if (key.isEmpty()) {
            deny(0); // no choice assigned to this slot
            return;
        }
        int cd = slot == 0 ? s.primaryCooldown() : s.secondaryCooldown();
        if (QuantumActions.isActionKey(key)) {
            int why = QuantumClient.gate(key);
            // A non-zero reason from the quantum gate is passed on as the deny reason.
            if (why != 0) { deny(why); return; }
            // toggling an active action off skips the cooldown gate
            if (cd > 2 && !QuantumClient.togglesOff(key)) {
                deny(3);
                return;
            }
        } else {
            boolean camoOff = key.equals(SuitModuleType.OPTICAL_CAMO.id()) && s.camoTicks() > 0;
            if (!camoOff) {
                if (s.overheated()) { deny(2); return; }
                if (cd > 2) { deny(3); return; }
            }
            // turning active camo off skips the heat and cooldown gates
        }
        net.minecraft.client.multiplayer.ClientPacketListener connection = mc.getConnection();
        // Sends only when the server registered the channel, so a server without it never gets the
        // packet.
        if (connection != null && connection.hasChannel(NanoPackets.BurstRequest.TYPE)) {
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new NanoPackets.BurstRequest((byte) slot, player.zza, player.xxa));
        }
    }

    /** True when a thin shell around the player's box (shrunk vertically) touches a block. */
    static boolean touchesWall(LocalPlayer player) {
        // Widens the box by 0.08 on each side and shrinks it by 0.1 at top and bottom, so the
        // floor and ceiling alone do not count as a wall.
        return !player.level().noCollision(player, player.getBoundingBox().inflate(0.08D, -0.1D, 0.08D));
    }

    /** The current heat-feedback jitter level, for the HUD. */
    public static int hfLevel() {
        return hfLevel;
    }

    /** The last received core sync, or null. */
    @Nullable
    public static NanoPackets.CoreSync sync() {
        return sync;
    }

    /** Ask the server to assign a key to a slot. */
    public static void assign(int slot, String key) {
        net.minecraft.client.multiplayer.ClientPacketListener connection =
                Minecraft.getInstance().getConnection();
        if (connection != null && connection.hasChannel(NanoPackets.BurstAssign.TYPE)) {
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new NanoPackets.BurstAssign((byte) slot, key));
        }
    }

    /** True while the jitter is active and {@code stack} is the main-hand item. */
    public static boolean hfJitter(LocalPlayer player, ItemStack stack) {
        // Compares by identity, so only that exact stack instance jitters.
        return hfSync && player.getMainHandItem() == stack;
    }

    private static void pressCore(Minecraft mc, LocalPlayer player) {
        if (mc.screen != null || player.isSpectator()) return;
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        // Only the propulsion core has a burst; any other core, or none, is denied on the client.
        if (FrameCores.core(chest) != FrameCore.PROPULSION) {
            // the worn core has no burst
            player.displayClientMessage(Component.translatable("hud.mio_icif.core.no_burst"), true);
            coreDeniedAt = ticks;
            // Reason 0 is the no-burst case.
            coreDeniedReason = 0;
            return;
        }
        ClientPacketListener connection = mc.getConnection();
        if (connection != null && connection.hasChannel(NanoPackets.CoreBurst.TYPE)) {
            PacketDistributor.sendToServer(new NanoPackets.CoreBurst());
        }
    }

    /** Ticks left before the discharge is ready again, counted from the last confirmed one. */
    static int dischargeCooldownLeft() {
        // Counts from the last confirmed discharge; the initial stamp of -10000 keeps it at 0
        // until then.
        return Math.max(0, CoreConfig.dischargeCooldown() - (ticks - dischargeAt));
    }

    // ===== display smoothing ===========================================================

    /** The FCS HUD readouts, eased per tick (see {@link HudLerp}). */
    static final HudLerp SHOWN_RESERVE = new HudLerp();
    static final HudLerp SHOWN_HEAT = new HudLerp();
    static final HudLerp SHOWN_COHERENCE = new HudLerp();

    /** Per-tick: ease every FCS readout; reset them when their source goes away. */
    private static void tickShown() {
        NanoPackets.CoreSync s = sync;
        if (s == null) {
            SHOWN_RESERVE.reset();
            SHOWN_HEAT.reset();
        } else {
            // The reserve is eased against a fixed scale of 100, so jumps over 15 snap.
            SHOWN_RESERVE.tick(s.reserve(), 100F);
            // Heat snaps against its own cap, so the snap threshold follows the heat cap.
            SHOWN_HEAT.tick(s.heat(), s.heatCap());
        }
        QuantumPackets.CoreSync q = QuantumClient.sync;
        if (q == null) SHOWN_COHERENCE.reset();
        else SHOWN_COHERENCE.tick(q.coherence(), q.max());
    }

    static void clear() {
        // Clearing sync also makes CLIENT_VIEW return null and makes presses be denied.
        sync = null;
        SHOWN_RESERVE.reset();
        SHOWN_HEAT.reset();
        SHOWN_COHERENCE.reset();
        dashTick = -1;
        hfSync = false;
        hfLevel = 0;
        NanoFx.clear();
        QuantumClient.clear();
    }

    /** Client-configured strength of the nano visual effects. */
    static final class NanoFxIntensity {
        static float get() {
            return FcsClientConfig.nanoFx();
        }
    }
}
