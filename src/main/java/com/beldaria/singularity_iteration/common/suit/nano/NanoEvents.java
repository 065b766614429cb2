package com.beldaria.singularity_iteration.common.suit.nano;

import com.beldaria.singularity_iteration.common.event.mio_icif_DamageTypes;
import com.beldaria.singularity_iteration.common.registry.mio_icif_sounds;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.SuitRegistry;
import com.beldaria.singularity_iteration.common.suit.SuitServer;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.ArrowLooseEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

/**
 * Suit-side interception of vanilla combat / environment events. The handlers act on the
 * server side and apply the effects of the modules defined in {@link NanoSuit}.
 *
 * <p>Players without the suit (or without a particular module) keep the vanilla-default
 * behavior.
 */
@EventBusSubscriber(modid = "mio_icif")
public final class NanoEvents {

    private NanoEvents() {
    }

    /** Radius inside which a camo'd player can still be targeted. */
    public static final double CAMO_SENSE_RANGE = 2.5;
    /** Shock Gel rebound window (server game ticks). */
    public static final int REBOUND_WINDOW = 8;

    /**
     * Incoming-damage gate, run before damage is applied:
     * <ol>
     *   <li><b>Outgoing side.</b> Attacking breaks the attacker's camo, and a direct hit from an
     *       HF-wearing player bypasses part of the victim's armor.</li>
     *   <li><b>Self-repair clocking</b> + <b>fall interception</b> + <b>environment reductions</b>
     *       on the player's OWN side.</li>
     * </ol>
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        // Returns before touching any state so the client copy of the event never changes camo or
        // timers.
        if (victim.level().isClientSide) return;
        DamageSource src = event.getSource();

        // ─── Outgoing bypass (HF) — applies whenever the attacker wears the module ───
        if (src.getEntity() instanceof ServerPlayer attacker && attacker != victim) {
            // Attacking breaks the attacker's camo.
            NanoCoreState attCore = attacker.getExistingDataOrNull(SuitRegistry.NANO_CORE);
            if (attCore != null && attCore.camoActive()) {
                NanoBursts.endCamo(attacker, attCore, 1);
            }
            // HF only applies when the attacker is the direct source of the hit.
            int hfLv = src.getDirectEntity() == attacker ? NanoSuit.hfLevel(attacker) : 0;
            // Other players are only affected when the config allows it; mobs are always affected
            // once the attacker has a positive HF level.
            if (hfLv > 0 && (!(victim instanceof Player) || NanoConfig.hfVsPlayers())) {
                // Scale the armor reduction down so part of it is bypassed.
                final float keep = (float) (1.0 - NanoSuit.hfArmorPen(hfLv));
                // The modifier multiplies whatever armor reduction is computed later, so a keep of
                // 0.7 lets 30% of the armor's reduction be bypassed rather than adding flat
                // damage.
                event.addReductionModifier(DamageContainer.Reduction.ARMOR,
                        (container, oldValue) -> oldValue * keep);
                // A small dose of spark particles so the player FEELS the upgrade fired.
                if (victim.level() instanceof ServerLevel slv) {
                    slv.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                            victim.getX(), victim.getY() + victim.getBbHeight() * 0.6, victim.getZ(),
                            5 + hfLv * 3, victim.getBbWidth() * 0.3, victim.getBbHeight() * 0.25, victim.getBbWidth() * 0.3, 0.35);
                }
            }
        }

        // Everything below concerns the victim's own suit, so non-player victims stop here after
        // the outgoing part above.
        if (!(victim instanceof ServerPlayer player)) return;
        NanoCoreState core = player.getExistingDataOrNull(SuitRegistry.NANO_CORE);

        // ─── Self-repair clock — record the time of the hit ───
        if (event.getAmount() > 0 && (core != null
                || !SuitModules.wornPieceWith(player, SuitModuleType.SELF_REPAIR).isEmpty())) {
            NanoSuit.state(player).lastHit = player.level().getGameTime();
            // Re-read the core because NanoSuit.state(player) above may attach the data; without
            // this re-read, a wearer whose first hit creates the core would skip the dash,
            // mesh-free camo and other checks below for this hit.
            if (core == null) core = player.getExistingDataOrNull(SuitRegistry.NANO_CORE);
        }

        // ─── Active dash absorbs fall damage ───
        if (core != null && core.dashTicks > 0 && src.is(DamageTypeTags.IS_FALL)) {
            event.setCanceled(true);
            return;
        }

        // ─── Thermoregulator: freezing immunity, lava / fire reduction ───
        int therm = NanoSuit.level(player, SuitModuleType.THERMOREGULATOR);
        if (therm > 0) {
            // Freezing is cancelled outright at any thermoregulator level, and the return also
            // keeps camo active.
            if (src.is(DamageTypeTags.IS_FREEZING)) {
                event.setCanceled(true);
                return;
            }
            // Lava is matched before the general fire tag so it gets its own, milder multipliers
            // (0.5 / 0.7) instead of the fire ones (0.3 / 0.5).
            if (src.is(DamageTypes.LAVA)) {
                event.setAmount(event.getAmount() * (therm >= 2 ? 0.5f : 0.7f));
            } else if (src.is(DamageTypeTags.IS_FIRE)) {
                event.setAmount(event.getAmount() * (therm >= 2 ? 0.3f : 0.5f));
            }
        }

        // ─── Toxin filter — soften direct radiation damage ───
        int toxin = NanoSuit.level(player, SuitModuleType.TOXIN_FILTER);
        if (toxin > 0 && src.is(mio_icif_DamageTypes.RADIATION)) {
            event.setAmount(event.getAmount() * (toxin >= 2 ? 0.15f : 0.4f));
        }

        // ─── Camo breaks on any hurt ───
        if (core != null && core.camoActive() && event.getAmount() > 0) {
            NanoBursts.endCamo(player, core, 1);
        }
    }

    /** Camo breaks on attacking; the strike still lands. */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        NanoCoreState core = player.getExistingDataOrNull(SuitRegistry.NANO_CORE);
        if (core != null && core.camoActive()) NanoBursts.endCamo(player, core, 1);
    }

    /** Any arrow release does the same. (We don't bother checking anything about the bow.) */
    @SubscribeEvent
    public static void onArrowLoose(ArrowLooseEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        NanoCoreState core = player.getExistingDataOrNull(SuitRegistry.NANO_CORE);
        if (core != null && core.camoActive()) NanoBursts.endCamo(player, core, 1);
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Stealth hooks — visibility multipliers + targeting suppression
    // ────────────────────────────────────────────────────────────────────────

    /**
     * Visibility scaling — both the suit's active camo and the Thermal Camo L1/L2 sneak/idle
     * states flow through the visibility pipeline, so this one event covers them all.
     */
    @SubscribeEvent
    public static void onVisibility(LivingEvent.LivingVisibilityEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide) return;
        if (NanoSuit.camoActive(player)) {
            // Active camo — detection range collapses; close proximity is separately handled
            // in onChangeTarget.
            event.modifyVisibility(0.05);
            return;
        }
        int thermal = NanoSuit.level(player, SuitModuleType.THERMAL_CAMO);
        if (thermal > 0) {
            if (player.isShiftKeyDown()) {
                event.modifyVisibility(thermal >= 2 ? 0.3 : 0.5);
            } else if (thermal >= 2) {
                event.modifyVisibility(0.75);
            }
        }
    }

    /**
     * Targeting suppression — while the player is camo'd, new targeting of them is cancelled
     * beyond {@link #CAMO_SENSE_RANGE}.
     */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getNewAboutToBeSetTarget() instanceof Player player)) return;
        if (player.level().isClientSide) return;
        // Measured from the mob that is choosing the target; both the camo radius and the jammer
        // radius compare squared distances.
        double distSq = event.getEntity().distanceToSqr(player);
        if (NanoSuit.camoActive(player) && distSq > CAMO_SENSE_RANGE * CAMO_SENSE_RANGE) {
            event.setCanceled(true);
            return;
        }
        // Encryption Jammer — hostile mobs can only pick the player as a target inside the
        // jammer radius. Doesn't strip an already-acquired target.
        if (event.getEntity() instanceof Enemy) {
            int jam = NanoSuit.level(player, SuitModuleType.JAMMER);
            double range = NanoSuit.jammerRange(jam);
            // The level check guards the range, since jammerRange is also called with level 0.
            if (jam > 0 && distSq > range * range) {
                event.setCanceled(true);
            }
        }
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Kinetic Mesh — damage shed
    // ────────────────────────────────────────────────────────────────────────

    /**
     * Kinetic Mesh's deflector scales down incoming hits right before health is touched. Runs
     * at LOW priority so it sees the damage after other handlers have adjusted it.
     *
     * <p>Notes on the catch-list:
     * <ul>
     *   <li>Bypasses-invulnerability sources (e.g. {@code /kill}, the void) bypass the mesh.</li>
     *   <li>KINETIC_MESH tier 2 bumps the reduction %.</li>
     *   <li>Mesh requires {@code meshTicks > 0}.</li>
     * </ul>
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDamageMesh(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        NanoCoreState core = player.getExistingDataOrNull(SuitRegistry.NANO_CORE);
        if (core == null || core.meshTicks <= 0) return;
        DamageSource src = event.getSource();
        // Sources that bypass invulnerability skip both the reduction and the FX.
        if (src.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        float now = event.getNewDamage();
        // Nothing to shed, and no FX or sound is played for zero damage.
        if (now <= 0) return;
        // Treats a missing or zero tier as tier 1 so the configured reduction still applies
        // whenever meshTicks is running.
        int tier = Math.max(1, SuitModules.tier(player, SuitModuleType.KINETIC_MESH));
        // Tier 2 adds 10% to the configured reduction; the total is capped at 90%.
        double reduction = Math.min(0.9, NanoConfig.meshReduction() + (tier >= 2 ? 0.10 : 0.0));
        // Floor: at least 5% of the original incoming damage gets through.
        float floor = event.getOriginalDamage() * 0.05f;
        // Worked example: with a 0.6 configured reduction and tier 2, reduction is 0.7; a
        // 20-damage hit sheds to 6, and the floor is 1 (5% of 20), so 6 is applied. At the 0.9 cap
        // the same hit would shed to 2, still above the floor.
        float shed = (float) (now * (1 - reduction));
        float deflected = Math.max(shed, floor);
        // Only lower the damage; if an earlier handler already pushed it below the floor, the
        // floor must not raise it back up.
        if (deflected < now) {
            event.setNewDamage(deflected);
        }
        // Mesh FX — broadcast a deflect pulse with the hit direction so nearby players see it.
        Vec3 hit = SuitServer.hitDirection(player, src);
        NanoPackets.broadcast(player, new NanoPackets.Fx(player.getId(), (byte) 9,
                (float) player.getX(), (float) player.getY(), (float) player.getZ(),
                (float) hit.x, (float) hit.y, (float) hit.z, new int[0], new float[0]), 96);
        // Sound — throttled to every fourth tick so rapid damage doesn't spam it.
        if ((player.tickCount % 4) == 0) {
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    mio_icif_sounds.NANO_MESH_HIT.get(), SoundSource.PLAYERS, 0.7f, 0.9f + player.getRandom().nextFloat() * 0.2f);
        }
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Fall / land / rebound
    // ────────────────────────────────────────────────────────────────────────

    /** Stamp the moment a player landed so a Shock Gel jump-rebound can credit it. */
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Falls shorter than two blocks do not open a rebound window.
        if (event.getDistance() >= 2.0f && NanoSuit.level(player, SuitModuleType.SHOCK_GEL) > 0) {
            NanoSuit.state(player).landedAt = player.level().getGameTime();
        }
    }

    /** Trigger the rebound when jumping shortly after landing. */
    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        NanoCoreState core = player.getExistingDataOrNull(SuitRegistry.NANO_CORE);
        if (core == null) return;
        // Window is inclusive: a jump up to REBOUND_WINDOW ticks after landedAt (8 ticks, 0.4 s at
        // 20 ticks per second) triggers the rebound.
        if (player.level().getGameTime() - core.landedAt <= REBOUND_WINDOW) {
            int lvl = NanoSuit.level(player, SuitModuleType.SHOCK_GEL);
            if (lvl == 0) return;
            // Consume the landing so a second jump inside the same window does not rebound again.
            core.landedAt = -100;
            NanoPackets.broadcast(player, NanoPackets.Fx.simple(player, (byte) 12,
                    lvl, 0, 0), 64);
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    mio_icif_sounds.NANO_REBOUND.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
        }
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Toxin Filter — potion blocking
    // ────────────────────────────────────────────────────────────────────────

    /**
     * Toxin Filter blocks negative effects when they're applied, so the effect never lands.
     *
     * <p>Restricted to a fixed set of effects: poison and wither are blocked from level 1,
     * hunger and confusion from level 2.
     */
    @SubscribeEvent
    public static void onEffect(MobEffectEvent.Applicable event) {
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide) return;
        Holder<MobEffect> e = event.getEffectInstance().getEffect();
        boolean bad = e.is(MobEffects.POISON)
                || e.is(MobEffects.WITHER);
        boolean mk2 = e.is(MobEffects.HUNGER)
                || e.is(MobEffects.CONFUSION);
        // Early out before the module lookup for every effect outside the four handled ones.
        if (!bad && !mk2) return;
        int toxin = NanoSuit.level(player, SuitModuleType.TOXIN_FILTER);
        if (toxin <= 0) return;
        // Poison and wither are blocked at any level; hunger and confusion only from level 2.
        if (bad || toxin >= 2) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /** Rolls whether the Toxin Filter blocks a radiation tick for this entity. */
    public static boolean filtersRadiationTick(LivingEntity e) {
        if (!(e instanceof Player p) || p.level().isClientSide) return false;
        int toxin = NanoSuit.level(p, SuitModuleType.TOXIN_FILTER);
        // Chance to block a single tick: 60% at level 1, 85% at level 2 and above. Non-players and
        // the client side never block.
        return toxin > 0 && p.getRandom().nextFloat() < (toxin >= 2 ? 0.85f : 0.6f);
    }
}
