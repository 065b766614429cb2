/*
 * Runs the server-side gameplay of Nano suit modules for each player, and keeps per-player state
 * in a NanoCoreState attachment. Each server tick, tick counts down cooldowns and timers, sheds
 * heat, regenerates reserve by paying EU from the core piece, runs camo, applies passive effects
 * and generators, and then hands off to sync. sync sends a HUD packet only when hashed fields,
 * reserve or heat change, or on a 20-tick heartbeat. The two burst slots are stored as keys and
 * resolved against worn bursts and EU actions, so a slot never holds a duplicate or a mesh/camo
 * pair. bootstrap installs a read-only view of reserve, heat and overheat on SuitNanoCore, reading
 * server attachments or the client resolver.
 */
package com.beldaria.singularity_iteration.common.suit.nano;

import com.beldaria.singularity_iteration.common.item.tools.mio_icif_nanosaber;
import com.beldaria.singularity_iteration.common.registry.mio_icif_sounds;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.SuitPackets;
import com.beldaria.singularity_iteration.common.suit.SuitRegistry;
import com.beldaria.singularity_iteration.common.suit.SyncHash;
import com.beldaria.singularity_iteration.common.suit.UnitRef;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumActions;
import com.beldaria.singularity_iteration.core.api.suit.SuitActionSpec;
import com.beldaria.singularity_iteration.core.api.suit.SuitBurstSpec;
import com.beldaria.singularity_iteration.core.api.suit.SuitClass;
import com.beldaria.singularity_iteration.core.api.suit.SuitModuleRegistry;
import com.beldaria.singularity_iteration.core.api.suit.SuitNanoCore;
import com.beldaria.singularity_iteration.core.prefab.item.AbstractElectricArmor;
import com.beldaria.singularity_iteration.core.prefab.item.ArmorFeatureState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForgeMod;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * All Nano gameplay. Every module is gated by being active on the suit AND its config
 * toggle. Bursts live in NanoBursts; EU-draining actions live in QuantumActions.
 */
public final class NanoSuit {
    private NanoSuit() {}

    /**
     * Base heat ceiling before heat-sink-fin bonuses; tick also uses it as the ceiling for reserve
     * regeneration.
     */
    public static final float HEAT_CAP = 100f;
    /**
     * Fixed order of the built-in bursts in nanoBursts; resolve falls back to the first free
     * entry, so this order picks the default slot contents.
     */
    private static final SuitModuleType[] BURST_PRIORITY = {
            SuitModuleType.MYOFIBER, SuitModuleType.OPTICAL_CAMO, SuitModuleType.KINETIC_MESH,
            SuitModuleType.EMP_EMITTER, SuitModuleType.RECON_CLOUD};
    /**
     * All four armor slots, scanned by wearsUnits and by charge when spreading generated EU.
     */
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
            EquipmentSlot.LEGS, EquipmentSlot.FEET};

    // Attribute-modifier ids (applied as transient modifiers).
    static final ResourceLocation SPRINT_ID = ResourceLocation.fromNamespaceAndPath("mio_icif", "nano_myofiber_sprint");
    static final ResourceLocation STEP_ID = ResourceLocation.fromNamespaceAndPath("mio_icif", "nano_myofiber_step");
    static final ResourceLocation HF_SPEED_ID = ResourceLocation.fromNamespaceAndPath("mio_icif", "nano_hf_sync");
    static final ResourceLocation WATER_ID = ResourceLocation.fromNamespaceAndPath("mio_icif", "nano_hydrophobic_water");
    static final ResourceLocation SWIM_ID = ResourceLocation.fromNamespaceAndPath("mio_icif", "nano_hydrophobic_swim");
    static final ResourceLocation GRIP_ID = ResourceLocation.fromNamespaceAndPath("mio_icif", "nano_gecko_grip");
    /**
     * OVERHEAT_ID shares MOVEMENT_SPEED with SPRINT_ID, and the separate ids let the sprint bonus
     * and the overheat penalty be added and removed independently.
     */
    static final ResourceLocation OVERHEAT_ID = ResourceLocation.fromNamespaceAndPath("mio_icif", "nano_overheat_slow");

    /**
     * RGB colour and particle scale for the self-repair burst of dust.
     */
    private static final DustParticleOptions REPAIR_DUST =
            new DustParticleOptions(new Vector3f(0.42f, 1.0f, 0.68f), 0.7f);
    /**
     * Smaller green dust emitted while gecko setae hold the player against a wall.
     */
    private static final DustParticleOptions SETAE_DUST =
            new DustParticleOptions(new Vector3f(0.60f, 0.88f, 0.36f), 0.5f);

    // ---- bootstrap (installs the SuitNanoCore view once) ----

    private static boolean bootstrapped;

    /**
     * Idempotent: the synchronized flag check means the view is installed at most once, whichever
     * thread calls first.
     */
    public static synchronized void bootstrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        SuitNanoCore.setView(new SuitNanoCore.View() {
            // Players with no attachment read as zero reserve and heat rather than getting a fresh
            // state created.
            @Override public float reserve(Player player) { NanoCoreState s = existing(player); return s == null ? 0f : s.reserve; }
            @Override public float heat(Player player) { NanoCoreState s = existing(player); return s == null ? 0f : s.heat; }
            @Override public float heatCap(Player player) { return NanoSuit.heatCap(player); }
            @Override public boolean overheated(Player player) { NanoCoreState s = existing(player); return s != null && s.overheated; }
            private @Nullable NanoCoreState existing(Player player) {
                // On the client, every query goes through CLIENT_VIEW; until a resolver is
                // installed, all reads return the defaults above.
                if (player.level().isClientSide) return CLIENT_VIEW == null ? null : CLIENT_VIEW.apply(player);
                // Reads the server attachment without creating it, so querying never allocates
                // state for players who don't use the suit.
                return player.getExistingDataOrNull(SuitRegistry.NANO_CORE);
            }
        });
    }

    /** Client view resolver; null until one is installed. */
    public static volatile Function<Player, NanoCoreState> CLIENT_VIEW;

    // ---- state / worn reads ----

    public static NanoCoreState state(Player player) { return player.getData(SuitRegistry.NANO_CORE); }

    public static boolean wearsNano(Player player) { return nanoPiece(player) != null; }

    /** The chestplate preferred, else any worn piece hosting nano modules. */
    public static @Nullable ItemStack nanoPiece(Player player) {
        // The chestplate is checked first, so a chest core always wins over other pieces.
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        if (hostsCore(chest)) return chest;
        // Fallback order is head, then legs, then feet; the first qualifying piece is returned.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack s = player.getItemBySlot(slot);
            if (hostsCore(s)) return s;
        }
        return null;
    }

    /** A Nano piece with at least one installed module. */
    private static boolean hostsCore(ItemStack stack) {
        // A Nano piece with no installed modules does not count as the core, so an empty piece
        // yields no reserve regen and online stays false.
        return SuitModules.isNanoPiece(stack) && !SuitModules.installed(stack).ids().isEmpty();
    }

    /**
     * Unlike nanoPiece, accepts any suit piece with modules, which keeps tick running for wearers
     * of non-Nano units too.
     */
    private static boolean wearsUnits(Player player) {
        for (EquipmentSlot slot : ARMOR) {
            ItemStack s = player.getItemBySlot(slot);
            if (SuitModules.isSuitPiece(s) && !SuitModules.installed(s).ids().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires both the config toggle and the module being active on the suit; either one off
     * makes every level() read 0.
     */
    public static boolean active(Player player, SuitModuleType type) {
        return NanoConfig.enabled(type) && SuitModules.isActive(player, type);
    }

    /** 0 = absent/disabled, otherwise the module tier (at least 1). */
    public static int level(Player player, SuitModuleType type) {
        // An active module with tier 0 is lifted to level 1, so active always means level of at
        // least 1.
        return active(player, type) ? Math.max(1, SuitModules.tier(player, type)) : 0;
    }

    // ---- heat management ----

    /** Max heat: base cap plus heat-sink-fin bonuses (chest + legs slot). */
    public static float heatCap(Player player) {
        // Example: fins tier 2 on the chest and tier 1 on the legs, both toggled on, give 100 + 75
        // + 50 = 225. Fins on the head or feet add nothing.
        float cap = HEAT_CAP;
        // With fins disabled in config, the cap stays at the base value whatever is installed.
        if (!NanoConfig.enabled(SuitModuleType.HEAT_SINK_FINS)) return cap;
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.CHEST, EquipmentSlot.LEGS}) {
            ItemStack piece = player.getItemBySlot(slot);
            // Non-suit items count as tier 0, and the piece's own feature toggle must also be on
            // for its bonus.
            int tier = SuitModules.isSuitPiece(piece) ? SuitModules.tier(piece, SuitModuleType.HEAT_SINK_FINS.id()) : 0;
            if (tier > 0 && ArmorFeatureState.isEnabled(piece, SuitModuleType.HEAT_SINK_FINS.featureKey())) {
                cap += tier >= 2 ? 75f : 50f;
            }
        }
        return cap;
    }

    public static float resumeHeat(Player player) {
        // overheatResume is a percentage of the current cap; for example 40 with a cap of 225
        // gives 90 heat before overheat clears.
        return heatCap(player) * NanoConfig.overheatResume() / 100f;
    }

    // ---- High-Frequency Nanosaber ----

    public static int hfLevel(Player player) {
        ItemStack hand = player.getMainHandItem();
        if (hand.getItem() instanceof mio_icif_nanosaber && mio_icif_nanosaber.isActive(hand)) {
            // Only with an active nanosaber in the main hand. Myofiber 2 plus mesh 2 gives 4,
            // clamped to 3.
            return Math.min(3, level(player, SuitModuleType.MYOFIBER) + level(player, SuitModuleType.KINETIC_MESH));
        }
        return 0;
    }

    public static boolean hfSync(Player player) { return hfLevel(player) > 0; }

    public static double hfAttackSpeed(int level) {
        if (level <= 0) return 0;
        // Tiers scale the config base by 1.0, 1.25 or 1.5; any level above 2 takes the top
        // multiplier.
        return NanoConfig.hfAttackSpeed() * (level == 1 ? 1.0 : level == 2 ? 1.25 : 1.5);
    }

    public static double hfArmorPen(int level) {
        if (level <= 0) return 0;
        // Clamped to 0.90. A config value of 0.5 at level 3 would give 1.0, so 0.9 is returned.
        return Math.min(0.90, NanoConfig.hfArmorPen() * (level == 1 ? 1.0 : level == 2 ? 1.5 : 2.0));
    }

    // ---- lock-jam ----

    public static boolean lockJammed(Player player) {
        // True while game time is before lockJamUntil; players without state are never jammed, and
        // no state is created.
        return player.getExistingData(SuitRegistry.NANO_CORE)
                .map(s -> s.lockJamUntil > player.level().getGameTime()).orElse(false);
    }

    public static boolean jammerBlocksLock(Player target) {
        // Needs both a Jammer level on the target and the config switch that lets it act against
        // players.
        return level(target, SuitModuleType.JAMMER) > 0 && NanoConfig.jammerVsPlayers();
    }

    public static double jammerRange(int tier) {
        // Tier 2 and above shrink the range to two thirds (24 becomes 16). Mobs beyond the range
        // drop their target in passives, so a shorter range affects more mobs.
        return tier >= 2 ? NanoConfig.jammerRange() * 2.0 / 3.0 : NanoConfig.jammerRange();
    }

    public static boolean guidanceJammed(Player player) {
        // Same pattern as lockJammed, using guidanceJamUntil.
        return player.getExistingData(SuitRegistry.NANO_CORE)
                .map(s -> s.guidanceJamUntil > player.level().getGameTime()).orElse(false);
    }

    // ---- camo / mesh queries ----

    public static boolean camoActive(Player player) {
        return player.getExistingData(SuitRegistry.NANO_CORE).map(NanoCoreState::camoActive).orElse(false);
    }

    public static boolean meshActive(Player player) {
        return player.getExistingData(SuitRegistry.NANO_CORE).map(s -> s.meshTicks > 0).orElse(false);
    }

    /** Max steady-camo duration for the tier. */
    public static int camoMaxTicks(Player player) {
        int base = NanoConfig.camoMaxTicks();
        // Integer math: a base of 200 gives 300, and a base of 201 gives 301 (603 / 2).
        return SuitModules.tier(player, SuitModuleType.OPTICAL_CAMO) >= 2 ? base * 3 / 2 : base;
    }

    // ---- shock gel ----

    public static float fallCostFactor(LivingEntity entity) {
        if (entity instanceof Player player) {
            int gel = level(player, SuitModuleType.SHOCK_GEL);
            // Fall-cost multiplier: 1 without gel, 0.30 at level 1, 0.15 at level 2 and above.
            // Non-players always get 1.
            return gel == 0 ? 1f : (gel >= 2 ? 0.15f : 0.30f);
        }
        return 1f;
    }

    // ---- conflict + slotting ----

    public static boolean conflicts(UnitRef a, UnitRef b) {
        // Only built-in units can conflict; registry units, or null refs, never do. The rule is
        // symmetric and covers only mesh with camo.
        if (a == null || b == null || a.builtin() == null || b.builtin() == null) return false;
        SuitModuleType x = a.builtin();
        SuitModuleType y = b.builtin();
        return (x == SuitModuleType.KINETIC_MESH && y == SuitModuleType.OPTICAL_CAMO)
                || (x == SuitModuleType.OPTICAL_CAMO && y == SuitModuleType.KINETIC_MESH);
    }

    /** Activated entries worn by the player (bursts and EU actions), priority order. */
    public static List<UnitRef> availableBursts(Player player) {
        // Built-in and registry bursts come first, then the quantum EU actions, so resolve's
        // fallback prefers bursts. nanoBursts builds a new list on each call, so appending here
        // alters nothing shared.
        List<UnitRef> out = nanoBursts(player);
        out.addAll(QuantumActions.available(player));
        return out;
    }

    private static List<UnitRef> nanoBursts(Player player) {
        // Six is only the initial capacity; registry entries can grow the list past it.
        List<UnitRef> out = new ArrayList<>(6);
        for (SuitModuleType type : BURST_PRIORITY) {
            // A built-in counts only when the worn piece carrying it is a Nano piece.
            ItemStack piece = SuitModules.wornPieceWith(player, type);
            if (!piece.isEmpty() && SuitModules.isNanoPiece(piece)) out.add(UnitRef.of(type));
        }
        if (!SuitModuleRegistry.isEmpty()) {
            for (SuitModuleRegistry.Entry entry : SuitModuleRegistry.all()) {
                // Registry entries need a burst spec and must allow the NANO class; they follow
                // the built-ins in registry iteration order.
                if (entry.burst() == null || !entry.traits().allows(SuitClass.NANO)) continue;
                UnitRef unit = UnitRef.of(entry.spec());
                ItemStack piece = SuitModules.wornPieceWith(player, unit);
                if (!piece.isEmpty() && SuitModules.isNanoPiece(piece)) out.add(unit);
            }
        }
        return out;
    }

    /** Two-slot preference resolution with conflict enforcement. */
    public static @Nullable UnitRef effectiveBurst(Player player, String primaryChoice, String secondaryChoice, int slot) {
        // Slot 1 is resolved with the slot 0 result as taken, so the secondary can never repeat or
        // conflict with the primary.
        List<UnitRef> list = availableBursts(player);
        UnitRef primary = resolve(list, primaryChoice, null);
        if (slot == 0) return primary;
        return resolve(list, secondaryChoice, primary);
    }

    /**
     * A choice of "-" forces an empty slot. Otherwise an exact key match is tried if free, then
     * the first free unit in list order. For example, with camo as primary and mesh chosen as
     * secondary, mesh conflicts and the secondary falls back to MYOFIBER.
     */
    private static @Nullable UnitRef resolve(List<UnitRef> list, String choice, @Nullable UnitRef taken) {
        if ("-".equals(choice)) return null;
        if (choice != null && !choice.isEmpty()) {
            for (UnitRef u : list) {
                if (u.key().equals(choice) && free(u, taken)) return u;
            }
        }
        for (UnitRef u : list) {
            if (free(u, taken)) return u;
        }
        return null;
    }

    private static boolean free(UnitRef u, @Nullable UnitRef taken) {
        // With nothing taken, every unit is free; otherwise the unit needs a different key and no
        // conflict.
        return taken == null || (!taken.key().equals(u.key()) && !conflicts(u, taken));
    }

    /** Server-side slot assignment; clears the other slot on a duplicate or conflicting choice. */
    static void assign(ServerPlayer player, int slot, String key) {
        // Keys over 128 characters are dropped and leave both slots unchanged.
        if (key.length() > 128) return;
        NanoCoreState s = state(player);
        UnitRef unit = UnitRef.byKey(key);
        if (slot == 0) {
            s.primary = key;
            // An empty key clears only this slot. A non-empty key clears the other slot when it
            // duplicates or conflicts with it; conflicts returns false for null refs.
            if (!key.isEmpty() && (key.equals(s.secondary) || conflicts(unit, UnitRef.byKey(s.secondary)))) s.secondary = "";
        } else {
            s.secondary = key;
            if (!key.isEmpty() && (key.equals(s.primary) || conflicts(unit, UnitRef.byKey(s.primary)))) s.primary = "";
        }
        s.sentHash = 0; // force a sync
    }

    public static @Nullable SuitBurstSpec burstSpec(UnitRef unit) {
        // Built-ins take their burst spec from config; registry units carry their own spec.
        return unit.builtin() != null ? NanoConfig.burst(unit.builtin()) : unit.burst();
    }

    /** Plain-cooldown max for any unit (burst or EU action), 0 if unknown. */
    private static int cooldownMax(@Nullable UnitRef unit) {
        // Returns 0 only for a null unit or a missing spec. A spec with a zero cooldown still
        // reports 1.
        if (unit == null) return 0;
        if (QuantumActions.isAction(unit)) {
            SuitActionSpec spec = QuantumActions.spec(unit);
            return spec == null ? 0 : Math.max(1, spec.cooldownTicks());
        }
        SuitBurstSpec spec = burstSpec(unit);
        return spec == null ? 0 : Math.max(1, spec.cooldownTicks());
    }

    // ---- per-player tick ----

    public static void tick(ServerPlayer player) {
        // The core piece decides both reserve regen and the online flag sent to the client.
        ItemStack core = nanoPiece(player);
        NanoCoreState existing = player.getExistingDataOrNull(SuitRegistry.NANO_CORE);
        boolean units = core != null || wearsUnits(player);
        // Players who wear no units and have no attachment return before any state is created.
        if (!units && existing == null) return; // zero cost for players who never used units
        // state() creates the attachment when units are worn for the first time.
        NanoCoreState s = existing != null ? existing : state(player);
        // Once units are gone, ticking continues until modifiers are removed, camo and mesh end,
        // heat and cooldowns reach zero, the dash finishes and one offline packet has gone out.
        if (!units && !s.modifiersOn && !s.camoActive() && s.meshTicks <= 0 && s.heat <= 0f
                && s.cooldown.isEmpty() && s.dashTicks <= 0 && s.sentOffline) {
            return; // nothing left to tick or sync
        }

        if (!s.cooldown.isEmpty()) {
            // Each cooldown drops by one per tick, and entries reaching zero are removed, so a key
            // left in the map is still cooling.
            s.cooldown.replaceAll((k, v) -> v - 1);
            s.cooldown.values().removeIf(v -> v <= 0);
        }
        if (s.dashTicks > 0) {
            // Fall distance is zeroed on every dash tick, so landing from a dash deals no fall
            // damage.
            s.dashTicks--;
            player.fallDistance = 0f;
        }
        if (s.reconTicks > 0) s.reconTicks--;
        // endMesh runs once, on the tick the counter reaches exactly zero.
        if (s.meshTicks > 0 && --s.meshTicks == 0) NanoBursts.endMesh(player, s);

        // Heat always sheds, even with no core.
        int thermo = level(player, SuitModuleType.THERMOREGULATOR);
        // heatDissipation is per second, divided by 20 per tick. For example, 10 gives 0.5 per
        // tick; Thermoregulator level 2 raises it to 1.25, and active tier-2 fins to 1.5625.
        float shed = (float) (NanoConfig.heatDissipation() / 20.0)
                * (thermo >= 2 ? 2.5f : thermo == 1 ? 2.0f : 1.0f);
        if (SuitModules.tier(player, SuitModuleType.HEAT_SINK_FINS) >= 2
                && active(player, SuitModuleType.HEAT_SINK_FINS)) shed *= 1.25f;
        if (s.heat > 0f) s.heat = Math.max(0f, s.heat - shed);
        // Hysteresis: overheat clears only after heat falls to resumeHeat, not just below the cap.
        if (s.overheated && s.heat <= resumeHeat(player)) s.overheated = false;

        // Reserve regen, EU-gated, every 10 ticks.
        if (core != null && s.reserve < HEAT_CAP && player.tickCount % 10 == 0) {
            // Every 10 ticks, half of reserveRegen is added, capped at the room left. For example,
            // reserve 98 with regen 10 gives min(2, 5) = 2 points, costing ceil(2 × euPerReserve)
            // EU.
            float points = (float) Math.min(HEAT_CAP - s.reserve, NanoConfig.reserveRegen() / 2.0);
            long cost = (long) Math.ceil(points * NanoConfig.euPerReserve());
            // If the cost can't be paid, nothing regenerates in this interval; there is no partial
            // top-up.
            if (points > 0f && (cost == 0 || SuitModules.canPay(player, core, cost))) {
                if (cost > 0) SuitModules.extract(player, core, cost);
                s.reserve = Math.min(HEAT_CAP, s.reserve + points);
            }
        }

        if (s.camoActive()) NanoBursts.tickCamo(player, s);

        // Passives reuse the Thermoregulator level computed for heat shedding.
        passives(player, s, thermo);
        generators(player, s);

        if (player.tickCount % 20 == 0) {
            // Rolls the per-second generator total over every 20 ticks, so the HUD shows a full
            // second's output.
            s.generatedLastSecond = s.generatedThisSecond;
            s.generatedThisSecond = 0;
        }
        // Online means a core piece is worn; sync uses it to decide when the player goes silent.
        sync(player, s, core != null);
    }

    // ---- passives ----

    private static void passives(ServerPlayer player, NanoCoreState s, int thermo) {
        int myofiber = level(player, SuitModuleType.MYOFIBER);
        int hf = hfLevel(player);
        int hydro = level(player, SuitModuleType.HYDROPHOBIC);
        int gecko = level(player, SuitModuleType.GECKO_SETAE);
        boolean fins = active(player, SuitModuleType.HEAT_SINK_FINS);

        // Attribute modifiers: operate only when a relevant module is present, but always remove safely.
        boolean anyMod = myofiber > 0 || hydro > 0 || gecko > 0 || hf > 0 || s.overheated;
        // The pass runs while any module applies, or if modifiers were on last tick, so one more
        // pass removes them all at zero.
        if (anyMod || s.modifiersOn) {
            // The sprint bonus applies only while sprinting. At tier 2 it is scaled by 1.4666…, so
            // a bonus of 0.3 becomes 0.44. An amount of 0 removes the modifier.
            modifier(player.getAttribute(Attributes.MOVEMENT_SPEED), SPRINT_ID,
                    myofiber > 0 && player.isSprinting()
                            ? NanoConfig.sprintBonus() * (myofiber >= 2 ? 1.4666666666666666 : 1.0) : 0.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
            // Adds half a block less than a full block (0.4) of step height, switched off while
            // sneaking.
            modifier(player.getAttribute(Attributes.STEP_HEIGHT), STEP_ID,
                    myofiber > 0 && !player.isShiftKeyDown() ? 0.4 : 0.0, AttributeModifier.Operation.ADD_VALUE);
            modifier(player.getAttribute(Attributes.ATTACK_SPEED), HF_SPEED_ID,
                    hfAttackSpeed(hf), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            modifier(player.getAttribute(Attributes.WATER_MOVEMENT_EFFICIENCY), WATER_ID,
                    hydro > 0 ? 1.0 : 0.0, AttributeModifier.Operation.ADD_VALUE);
            // Example: a swimBonus of 0.5 at Hydrophobic tier 2 gives 0.7 of base swim speed.
            modifier(player.getAttribute(NeoForgeMod.SWIM_SPEED), SWIM_ID,
                    hydro > 0 ? NanoConfig.swimBonus() + (hydro >= 2 ? 0.20 : 0.0) : 0.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
            modifier(player.getAttribute(Attributes.MOVEMENT_EFFICIENCY), GRIP_ID,
                    gecko > 0 ? 1.0 : 0.0, AttributeModifier.Operation.ADD_VALUE);
            // Overheat cuts total movement speed by 20%, unless heat-sink fins are active.
            modifier(player.getAttribute(Attributes.MOVEMENT_SPEED), OVERHEAT_ID,
                    s.overheated && !fins ? -0.20 : 0.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            // anyMod includes hf, so a pass still runs after the saber deactivates, to remove the
            // attack-speed modifier.
            s.modifiersOn = anyMod;
        }

        // Plays only when the HF level rises; pitch is 0.9 + 0.1 × level, so level 3 plays at 1.2.
        if (hf > s.hfLevel) {
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    mio_icif_sounds.NANO_HF_SYNC.get(), SoundSource.PLAYERS, 0.5f, 0.9f + 0.1f * hf);
        }
        // Stored for the rise check next tick and for the sync hash.
        s.hfLevel = hf;

        // An active Thermoregulator thaws powder-snow freezing each tick.
        if (thermo > 0 && player.getTicksFrozen() > 0) player.setTicksFrozen(0);

        int toxin = level(player, SuitModuleType.TOXIN_FILTER);
        // Level 1 strips poison and wither; level 2 and above also strip hunger and nausea.
        if (toxin > 0) {
            if (player.hasEffect(MobEffects.POISON)) player.removeEffect(MobEffects.POISON);
            if (player.hasEffect(MobEffects.WITHER)) player.removeEffect(MobEffects.WITHER);
            if (toxin >= 2) {
                if (player.hasEffect(MobEffects.HUNGER)) player.removeEffect(MobEffects.HUNGER);
                if (player.hasEffect(MobEffects.CONFUSION)) player.removeEffect(MobEffects.CONFUSION);
            }
        }

        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();

        // Gecko setae: sneak-hold wall climb.
        if (gecko > 0 && player.isShiftKeyDown()
                && (player.horizontalCollision
                || !level.noCollision(player, player.getBoundingBox().inflate(0.08, -0.10, 0.08)))) {
            // The test box grows 0.08 sideways and shrinks 0.10 vertically, so only side contact
            // counts, not the floor. While the hold lasts, fall distance is reset every tick.
            player.fallDistance = 0f;
            // Particles every 4 ticks keep the effect visible without sending them every tick.
            if (player.tickCount % 4 == 0) {
                level.sendParticles(SETAE_DUST, player.getX(), player.getY() + 0.3, player.getZ(), 2, 0.25, 0.2, 0.25, 0.0);
            }
        }

        // Self-repair: EU-gated drip, combat-suppressed.
        int repair = level(player, SuitModuleType.SELF_REPAIR);
        // Heals only when hurt and alive, after 80 (tier 2) or 100 ticks since the last hit, on
        // 40- or 60-tick beats. Tier 1 gives 0.5 health every 3 seconds.
        if (repair > 0 && player.getHealth() < player.getMaxHealth() && player.isAlive()
                && now - s.lastHit >= (repair >= 2 ? 80 : 100)
                && player.tickCount % (repair >= 2 ? 40 : 60) == 0) {
            ItemStack piece = SuitModules.wornPieceWith(player, SuitModuleType.SELF_REPAIR);
            long cost = NanoConfig.repairEu();
            // A config cost of 0 skips the payment check entirely.
            if (cost == 0 || SuitModules.canPay(player, piece, cost)) {
                if (cost > 0) SuitModules.extract(player, piece, cost);
                player.heal(repair >= 2 ? 1.0f : 0.5f);
                level.sendParticles(REPAIR_DUST, player.getX(), player.getY() + 1.0, player.getZ(), 10, 0.35, 0.5, 0.35, 0.0);
                // The sound also needs a 120-tick boundary: every second tier-1 heal, or every
                // third tier-2 heal.
                if (player.tickCount % 120 == 0) {
                    level.playSound(null, player.getX(), player.getY(), player.getZ(),
                            mio_icif_sounds.NANO_REPAIR.get(), SoundSource.PLAYERS, 0.35f, 1.2f);
                }
            }
        }

        // Jammer: hostile mobs targeting the player from beyond the jam range lose their target.
        int jammer = level(player, SuitModuleType.JAMMER);
        // Every 10 ticks, scans a 48-block box. Hostile mobs targeting the player farther away
        // than the jam range lose their target, while nearer ones keep it.
        if (jammer > 0 && player.tickCount % 10 == 0) {
            double range = jammerRange(jammer);
            for (Mob mob : level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(48.0),
                    m -> m.getTarget() == player && m instanceof Enemy && m.distanceToSqr(player) > range * range)) {
                mob.setTarget(null);
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, mob.getX(), mob.getEyeY() + 0.4, mob.getZ(),
                        6, 0.2, 0.15, 0.2, 0.1);
            }
        }
    }

    // ---- generators ----

    private static void generators(ServerPlayer player, NanoCoreState s) {
        // Walking generates EU: ground distance is accumulated, doubled for sprinting and doubled
        // again at tier 2.
        int kinetic = level(player, SuitModuleType.KINETIC_GENERATOR);
        if (kinetic > 0) {
            double x = player.getX();
            double z = player.getZ();
            // A NaN lastX means there is no baseline yet, so the first tick after enabling only
            // records the position. Riding and spectating add nothing.
            if (!Double.isNaN(s.lastX) && player.onGround() && !player.isPassenger() && !player.isSpectator()) {
                double d = Math.hypot(x - s.lastX, z - s.lastZ);
                if (d < 1.5) { // ignore implausible per-tick jumps
                    // Example: 0.2 blocks sprinting at tier 2 adds 0.8 to walked.
                    s.walked += d * (player.isSprinting() ? 2 : 1) * (kinetic >= 2 ? 2 : 1);
                }
            }
            s.lastX = x;
            s.lastZ = z;
            // Whole units are paid out and the fraction is kept. For example, 2.7 yields 2 EU and
            // leaves 0.7.
            if (s.walked >= 1.0) {
                long eu = (long) Math.floor(s.walked);
                s.walked -= eu;
                // Only EU actually accepted by the armor counts toward the HUD figure.
                s.generatedThisSecond += (int) charge(player, SuitModules.wornPieceWith(player, SuitModuleType.KINETIC_GENERATOR), eu);
            }
        } else {
            // Clears the baseline while the module is off, so re-enabling it later doesn't credit
            // the distance moved in the gap.
            s.lastX = Double.NaN;
        }

        int solar = level(player, SuitModuleType.SOLAR_SKIN);
        // Runs once per second and grants 20 ticks' worth at once, doubled at tier 2. It needs
        // daytime, no rain at eye level and open sky.
        if (solar > 0 && player.tickCount % 20 == 0) {
            ServerLevel level = player.serverLevel();
            BlockPos pos = BlockPos.containing(player.getEyePosition());
            if (level.isDay() && !level.isRainingAt(pos) && level.canSeeSky(pos)) {
                long eu = NanoConfig.solarEuPerTick() * 20L * (solar >= 2 ? 2 : 1);
                s.generatedThisSecond += (int) charge(player, SuitModules.wornPieceWith(player, SuitModuleType.SOLAR_SKIN), eu);
            }
        }
    }

    /** Best-effort charge of a module piece, then any other battery piece. Returns EU accepted. */
    private static long charge(Player player, ItemStack first, long eu) {
        // Fills the module's own piece first, then the other electric armor pieces in slot order,
        // until all the EU is placed.
        long left = eu;
        if (first.getItem() instanceof AbstractElectricArmor armor) {
            // addEnergy's return value is subtracted as the amount taken.
            left -= armor.addEnergy(first, left);
        }
        for (EquipmentSlot slot : ARMOR) {
            if (left <= 0) break;
            ItemStack piece = player.getItemBySlot(slot);
            // The reference comparison skips the piece already charged above.
            if (piece != first && piece.getItem() instanceof AbstractElectricArmor other) {
                left -= other.addEnergy(piece, left);
            }
        }
        return eu - left;
    }

    /**
     * A null attribute is ignored and an amount of exactly 0 removes the modifier. Otherwise an
     * update is made only when the value differs, so unchanged values cause no attribute change.
     */
    private static void modifier(@Nullable AttributeInstance attribute, ResourceLocation id, double amount,
                                 AttributeModifier.Operation op) {
        if (attribute == null) return;
        if (amount == 0.0) {
            if (attribute.hasModifier(id)) attribute.removeModifier(id);
            return;
        }
        AttributeModifier current = attribute.getModifier(id);
        if (current == null || current.amount() != amount) {
            attribute.addOrUpdateTransientModifier(new AttributeModifier(id, amount, op));
        }
    }

    /**
     * Heat is clamped at the current cap. Overheat triggers once, within 0.01 of the cap, and is
     * not re-triggered until tick clears it.
     */
    static void addHeat(ServerPlayer player, NanoCoreState s, float heat) {
        float cap = heatCap(player);
        s.heat = Math.min(cap, s.heat + heat);
        if (!s.overheated && s.heat >= cap - 0.01f) {
            s.overheated = true;
            // Overheat cuts any running camo short.
            if (s.camoActive()) NanoBursts.endCamo(player, s, 1);
            // overheat effect
            NanoPackets.broadcast(player, NanoPackets.Fx.simple(player, (byte) 6, 0, 0, 0), 48.0);
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    mio_icif_sounds.NANO_OVERHEAT.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
        }
    }

    // ---- state sync (server->client HUD fields, change-driven) ----

    static void sync(ServerPlayer player, NanoCoreState s, boolean online) {
        // The counter skips sends until at least 2 ticks have passed since the last packet.
        if (++s.syncTimer < 2) return;
        // The HUD gets the resolved slots, including fallbacks, alongside the raw stored choices.
        UnitRef p = effectiveBurst(player, s.primary, s.secondary, 0);
        UnitRef q = effectiveBurst(player, s.primary, s.secondary, 1);
        String pk = p == null ? "" : p.key();
        String qk = q == null ? "" : q.key();
        int pc = p == null ? 0 : s.cooldown(pk);
        int qc = q == null ? 0 : s.cooldown(qk);
        boolean quantum = QuantumActions.isAction(p) || QuantumActions.isAction(q);

        // Discrete fields are folded into a hash. Reserve and heat are compared separately against
        // a 0.5 threshold, so small drift doesn't trigger packets.
        int hash = 1;
        hash = SyncHash.add(hash, s.overheated);
        hash = SyncHash.add(hash, s.camoTicks > 0);
        hash = SyncHash.add(hash, s.meshTicks > 0);
        hash = SyncHash.add(hash, s.reconTicks > 0);
        hash = SyncHash.add(hash, s.primary);
        hash = SyncHash.add(hash, s.secondary);
        hash = SyncHash.add(hash, pk);
        hash = SyncHash.add(hash, qk);
        hash = SyncHash.add(hash, pc);
        hash = SyncHash.add(hash, qc);
        hash = SyncHash.add(hash, online);
        hash = SyncHash.add(hash, s.hfLevel);
        hash = SyncHash.add(hash, s.generatedLastSecond);
        hash = SyncHash.add(hash, quantum);

        boolean changed = hash != s.sentHash
                || Math.abs(s.reserve - s.sentReserve) >= 0.5f
                || Math.abs(s.heat - s.sentHeat) >= 0.5f
                || s.camoActive() || s.meshTicks > 0; // live timers resend every 2 ticks
        // With no change, a heartbeat packet still goes out once the counter reaches 20 ticks.
        if (!changed && s.syncTimer < 20) return;
        s.syncTimer = 0;
        s.sentHash = hash;
        // Off = part gone AND no quantum actions left to show; one tail packet then silence.
        s.sentOffline = !online && !quantum;
        // The sent baselines are updated only when a packet actually goes out.
        s.sentReserve = s.reserve;
        s.sentHeat = s.heat;

        // Every HUD field is sent in full each time, including values derived here such as the
        // caps and cooldown maxima.
        SuitPackets.send(player, new NanoPackets.CoreSync(
                s.reserve, s.heat, heatCap(player), s.overheated,
                s.camoTicks, camoMaxTicks(player),
                s.primary, s.secondary,
                pk, qk, pc, cooldownMax(p), qc, cooldownMax(q),
                online,
                s.meshTicks, s.meshMax, s.reconTicks, s.reconMax,
                s.hfLevel, s.generatedLastSecond, resumeHeat(player), quantum));
    }
}
