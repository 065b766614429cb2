package com.beldaria.singularity_iteration.common.client.suit.nano;

import com.beldaria.singularity_iteration.common.client.armory.CommandFx;
import com.beldaria.singularity_iteration.common.client.suit.FcsClientConfig;
import com.beldaria.singularity_iteration.common.registry.mio_icif_sounds;
import com.beldaria.singularity_iteration.common.suit.UnitRef;
import com.beldaria.singularity_iteration.common.suit.nano.NanoPackets;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumActions;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumBandwidth;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumCore;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumLinks;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumPackets;
import com.beldaria.singularity_iteration.core.api.suit.SuitActionSpec;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.ints.IntSets;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.jetbrains.annotations.Nullable;

/**
 * Client half of the quantum suit: holds the synced core state, the FX clocks and
 * the bandwidth/link read-outs used by the HUD and the renderers.
 *
 * <p>The server {@link QuantumPackets.CoreSync} is the source of the core read-outs;
 * {@link #clear} drops all of it on logout. {@link QuantumClient#glitch} gives the
 * decoherence glitch strength.</p>
 */
public final class QuantumClient {
    private QuantumClient() {}

    // ---- synced core state ----
    @Nullable
    static QuantumPackets.CoreSync sync;

    // ---- client-side FX clocks (in NanoClient ticks) ----
    static int blinkAt = -100;
    static int decohereAt = -1000;
    /** start of the recohere pulse; -1000 = none */
    static int recohereAt = -1000;
    static int dilationOnAt = -1000;
    static int dilationOffAt = -1000;
    static int phaseAt = -1000;
    static int bandwidthLoad;
    /** bandwidth budget, refreshed every client tick */
    static int bandwidthBudget = 20;
    /** keys of the active links, refreshed every client tick */
    static List<String> activeLinks = List.of();
    /** last combo kind and when it fired */
    static int comboKind = -1, comboAt = -1000;
    /** marked entity from the data link + when it arrived */
    static int datalinkMarked = -1, datalinkAt = -1000;
    static final IntOpenHashSet DATALINK = new IntOpenHashSet();
    /** last link-toggle verdict; above 1 is a denial */
    static String linkResultKey = "";
    static int linkResult = -1;
    static int linkResultAt = -1000;

    @EventBusSubscriber(modid = "mio_icif", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class ModEvents {
        @SubscribeEvent
        static void setup(FMLClientSetupEvent e) {
            // The packet hooks are installed at client setup, so packets that arrive before then
            // are not delivered here.
            QuantumPackets.SYNC_HOOK = QuantumClient::acceptSync;
            QuantumPackets.DATALINK_HOOK = QuantumClient::acceptDataLink;
            QuantumPackets.LINK_HOOK = QuantumClient::acceptLinkResult;
            QuantumCore.CLIENT_VIEW = p -> {
                QuantumPackets.CoreSync s = sync;
                // only the local player's core is known here
                return s == null || p != Minecraft.getInstance().player ? null
                        : new float[] {s.coherence(), s.max(), s.decoherent()};
            };
        }

        @SubscribeEvent
        static void layers(RegisterGuiLayersEvent e) {
            e.registerAbove(VanillaGuiLayers.CROSSHAIR,
                    ResourceLocation.fromNamespaceAndPath("mio_icif", "quantum_hud"),
                    QuantumHud::render);
        }
    }

    @EventBusSubscriber(modid = "mio_icif", value = Dist.CLIENT)
    public static final class GameEvents {
        @SubscribeEvent
        static void fov(ComputeFovModifierEvent e) {
            float s = FcsClientConfig.quantumFx();
            float f = 1f;
            float blinkAge = NanoClient.ticks - blinkAt;
            if (blinkAge >= 0 && blinkAge < 6) {
                // Widens the FOV by up to 18% at the moment of the blink, shrinking linearly to
                // none at tick 6; at age 3 with full FX strength the factor is 1.09.
                f *= 1 + 0.18f * (1 - blinkAge / 6f) * s; // the blink's FOV widening
            }
            QuantumPackets.CoreSync cs = sync;
            if (cs != null && cs.dilationTicks() > 0) {
                // ease in over 8 ticks after the field starts and out over its last 8
                float e0 = Math.min(1f, (NanoClient.ticks - dilationOnAt) / 8f);
                float e1 = Math.min(1f, cs.dilationTicks() / 8f);
                f *= 1 - 0.06f * Math.min(e0, e1) * s; // the dilation field's squeeze
            }
            // Left untouched when no effect is active, so other FOV modifiers keep their exact
            // value.
            if (f != 1f) {
                e.setNewFovModifier(e.getNewFovModifier() * f);
            }
        }

        @SubscribeEvent
        static void logout(ClientPlayerNetworkEvent.LoggingOut e) {
            clear();
        }
    }

    // ---- packet hooks (set in ModEvents.setup) ----

    static void acceptSync(QuantumPackets.CoreSync s) {
        QuantumPackets.CoreSync was = sync;
        sync = s;
        // edge-detect the dilation field to time its start and end
        if (s.dilationTicks() > 0 && (was == null || was.dilationTicks() <= 0)) {
            dilationOnAt = NanoClient.ticks;
        }
        if (s.dilationTicks() <= 0 && was != null && was.dilationTicks() > 0) {
            dilationOffAt = NanoClient.ticks;
        }
    }

    static void acceptDataLink(QuantumPackets.DataLink d) {
        datalinkMarked = d.marked();
        DATALINK.clear();
        // The seen set is replaced as a whole by every data link packet, never merged.
        for (int id : d.seen()) DATALINK.add(id);
        datalinkAt = NanoClient.ticks;
    }

    static void acceptLinkResult(QuantumPackets.LinkResult r) {
        linkResultKey = r.key();
        linkResult = r.result();
        linkResultAt = NanoClient.ticks;
        // a denial gets an audible signal
        Minecraft mc = Minecraft.getInstance();
        // Denial sounds need a player to play at; codes 0 and 1 are not denials.
        if (mc.player != null && r.result() > 1) {
            NanoClient.play(mio_icif_sounds.NANO_DENIED.get(), 1f, 0.5f);
        }
    }

    /** per-client-tick refresh of the bandwidth load, budget and active links */
    static void tick(Minecraft mc) {
        if (mc.player == null) return;
        bandwidthLoad = QuantumBandwidth.load(mc.player);
        bandwidthBudget = QuantumBandwidth.budget(mc.player);
        activeLinks = QuantumLinks.activeKeys(mc.player);
        // A stale lock clears itself after 2 seconds without packets, even if the server never
        // sends an empty update.
        if (NanoClient.ticks - datalinkAt > 40) {
            DATALINK.clear(); // 40 ticks without a data link update => the lock is lost
            datalinkMarked = -1;
        }
    }

    /** the load exceeds the budget */
    public static boolean saturated() {
        return bandwidthLoad > bandwidthBudget;
    }

    static void acceptFx(NanoPackets.Fx fx, boolean self) {
        switch (fx.kind()) {
            case 32 -> {
                if (self) {
                    blinkAt = NanoClient.ticks;
                    // Marks the currently selected hotbar slot as used, which drives its cooldown
                    // display; only the local player's casts do this.
                    NanoClient.usedAt[NanoClient.lastSlot] = NanoClient.ticks;
                }
                QuantumActionFx.blink(fx, self);
            }
            case 33 -> {
                if (self) {
                    phaseAt = NanoClient.ticks;
                    NanoClient.usedAt[NanoClient.lastSlot] = NanoClient.ticks;
                }
                QuantumActionFx.phaseOn(fx.entityId(), (int) fx.a(), (int) fx.b());
            }
            case 34 -> QuantumActionFx.phaseOff(fx);
            case 35 -> {
                if (self) {
                    NanoClient.usedAt[NanoClient.lastSlot] = NanoClient.ticks;
                }
                QuantumActionFx.fieldOn(fx.entityId(), fx.a(), (int) fx.b(), true);
            }
            case 36 -> QuantumActionFx.fieldOn(fx.entityId(), fx.a(), (int) fx.b(), false);
            case 37 -> QuantumActionFx.fieldOff(fx.entityId(), (int) fx.a());
            case 38 -> QuantumActionFx.fieldCatch(fx);
            case 39 -> {
                if (self) {
                    // The local FX packet also restarts the dilation ease-in, so it starts even
                    // before the next core sync.
                    dilationOnAt = NanoClient.ticks;
                    NanoClient.usedAt[NanoClient.lastSlot] = NanoClient.ticks;
                }
                QuantumActionFx.dilationOn(fx.entityId(), fx.a(), (int) fx.b(), (int) fx.c(), true);
            }
            case 40 -> QuantumActionFx.dilationOn(fx.entityId(), fx.a(), (int) fx.b(), (int) fx.c(), false);
            case 41 -> {
                if (self) dilationOffAt = NanoClient.ticks;
                QuantumActionFx.dilationOff(fx.entityId());
            }
            case 42 -> {
                if (self) {
                    NanoClient.usedAt[NanoClient.lastSlot] = NanoClient.ticks;
                }
                QuantumActionFx.volley(fx, self);
            }
            case 43 -> {
                if (self) decohereAt = NanoClient.ticks;
                QuantumActionFx.decohere(fx.entityId());
            }
            case 44 -> {
                if (self) {
                    recohereAt = NanoClient.ticks;
                    NanoClient.play(mio_icif_sounds.VISOR_BOOT.get(), 1.35f, 0.35f);
                }
            }
            case 45 -> {
                if (self) {
                    comboKind = (int) fx.a();
                    comboAt = NanoClient.ticks;
                }
                QuantumActionFx.combo(fx.entityId(), (int) fx.a());
            }
            case 46 -> QuantumActionFx.resonance(fx);
            case 47 -> QuantumActionFx.decoy(fx);
            case 48 -> QuantumActionFx.decoyEnd(fx.entityId());
            case 49 -> QuantumActionFx.barrage(fx);
            case 50 -> {
                if (self) CommandFx.order(fx);
            }
            case 51 -> CommandFx.recall(fx);
            default -> {}
        }
    }

    // ---- read API (HUD + render) ----

    @Nullable
    public static QuantumPackets.CoreSync sync() {
        return sync;
    }

    /** the core is decoherent right now */
    public static boolean decoherent() {
        QuantumPackets.CoreSync s = sync;
        return s != null && s.decoherent() > 0;
    }

    /**
     * 0 (coherent) to 1 glitch strength for this frame. Full for the first 10 ticks of
     * decoherence, then a steady level that follows the remaining decoherence; a short
     * fading pulse after recohering. Cut to a quarter when the decoherence glitch config is off.
     */
    public static float glitch(float partial) {
        QuantumPackets.CoreSync s = sync;
        float t = NanoClient.ticks + partial;
        float g = 0;
        if (s != null && s.decoherent() > 0) {
            float age = t - decohereAt;
            // With 30 of 60 ticks of decoherence left the steady level is 0.35 + 0.25 * 0.5 =
            // 0.475; Math.max guards a zero maximum.
            g = age < 10 ? 1f : 0.35f + 0.25f * ((float) s.decoherent() / Math.max(1, s.decoherentMax()));
        }
        float rAge = t - recohereAt; // the recohere pulse fades out over 8 ticks
        // The pulse starts at 0.5 and never lowers a stronger decoherence glitch.
        if (rAge >= 0 && rAge < 8) g = Math.max(g, 0.5f * (1f - rAge / 8f));
        return g * (FcsClientConfig.decoherenceGlitch() ? 1f : 0.25f);
    }

    /** gate code for the hotbar: 0 = ok, 6 = decoherent, 7 = not enough coherence */
    static int gate(String key) {
        QuantumPackets.CoreSync s = sync;
        // Without a sync nothing is gated, so the hotbar shows everything ready until the first
        // core state arrives.
        if (s == null) return 0;
        UnitRef ref = UnitRef.byKey(key);
        // an active field can always be toggled off
        if (QuantumActions.kind(ref) == QuantumActions.Kind.FIELD && s.field())
            return 0;
        // Decoherence blocks every other action regardless of its coherence cost.
        if (s.decoherent() > 0) return 6;
        SuitActionSpec spec = QuantumActions.spec(ref);
        if (spec != null) {
            // sustained actions need coherence above the cost; others allow a tiny epsilon for sync lag
            boolean poor = spec.sustained() ? s.coherence() <= spec.coherenceCost()
                    : s.coherence() + 0.01f < spec.coherenceCost();
            if (poor) return 7;
        }
        return 0;
    }

    /** casting this key now would toggle an active field off */
    static boolean togglesOff(String key) {
        QuantumPackets.CoreSync s = sync;
        return s != null && s.field()
                && QuantumActions.kind(UnitRef.byKey(key)) == QuantumActions.Kind.FIELD;
    }

    /** hotbar readiness: the per-slot cooldown plus the shared gate above. */
    static boolean ready(String key, int remaining) {
        return remaining <= 0 && gate(key) == 0;
    }

    /**
     * Resets state held per session; FX clocks, the link verdict and the budget are kept, but they
     * are only read against new ticks or a fresh sync.
     */
    static void clear() {
        sync = null;
        DATALINK.clear();
        datalinkMarked = -1;
        activeLinks = List.of();
        bandwidthLoad = 0;
        QuantumActionFx.clear();
    }

    // ---- read API for the action FX ----

    public static IntSet datalinkSeen() {
        // Read-only view of the live set, so callers see later updates but cannot change it.
        return IntSets.unmodifiable(DATALINK);
    }

    public static List<String> activeLinks() {
        return activeLinks;
    }

    public static int bandwidthLoad() {
        return bandwidthLoad;
    }

    public static int bandwidthBudget() {
        return bandwidthBudget;
    }

    public static int linkResult(String key) {
        // A verdict counts only for the key it was sent for and only for 60 ticks; otherwise -1
        // means no verdict.
        return key.equals(linkResultKey) && NanoClient.ticks - linkResultAt < 60
                ? linkResult : -1;
    }
}
