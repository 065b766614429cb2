package com.beldaria.singularity_iteration.common.suit.quantum;

import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.UnitRef;
import com.beldaria.singularity_iteration.core.api.suit.SuitBandwidth;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Compute bandwidth of a quantum suit: the load drawn by its installed, active units against a
 * budget of a fixed base plus a bonus per active compute core. When the load exceeds the budget
 * the suit is saturated.
 */
public final class QuantumBandwidth {

    /** Base compute budget before any cores are added. */
    public static final int BASE_BUDGET = 20;
    /** Compute units granted by each active compute core. */
    public static final int CORE_BONUS = 8;

    private QuantumBandwidth() {}

    private static final EquipmentSlot[] ARMOR = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private static boolean bootstrapped;

    /** Registers this class as the {@link SuitBandwidth} view, once. */
    public static synchronized void bootstrap() {
        // The flag makes repeat calls a no-op, so the view is replaced at most once; synchronized
        // keeps two threads from both passing this check.
        if (bootstrapped) return;
        bootstrapped = true;
        SuitBandwidth.setView(new SuitBandwidth.View() {
            @Override public int load(Player player) { return QuantumBandwidth.load(player); }
            @Override public int budget(Player player) { return QuantumBandwidth.budget(player); }
        });
    }

    /** Base compute cost of a built-in module type. */
    public static int cost(SuitModuleType type) {
        return switch (type) {
            case DEFLECTOR, BALLISTIC, RESONANCE_FIELD, GRID_TELEMETRY, BLAST_WARNING -> 1;
            case PHASE_JUMP_DRIVE, THREAT_SENSOR, SMART_GUIDANCE            -> 2;
            case ENTITY_ESP, PHASE_MODULATOR, ORE_SCANNER,
                 HOLOMAP, BEHAVIOR_PREDICTOR, ENTANGLEMENT_RELAY                  -> 3;
            // Any built-in type not listed above draws no compute.
            default -> 0;
        };
    }

    /**
     * Cost of a unit of either kind. Built-ins defer to {@link #cost(SuitModuleType)} (with a
     * premium of one on Quantum-MK2 units at tier 2 or above); other units are looked up in
     * {@link SuitBandwidth}.
     */
    public static int cost(UnitRef unit, int tier) {
        if (unit.builtin() != null) {
            // A premium only applies to Quantum-MK2 built-ins at tier 2 or higher, e.g. a tier-2
            // MK2 unit with base cost 3 costs 4.
            return cost(unit.builtin()) + (tier >= 2 && unit.builtin().quantumMk2() ? 1 : 0);
        }
        // Units without a built-in type are billed by key through SuitBandwidth.
        return SuitBandwidth.cost(unit.key());
    }

    /** Total compute units drawn by the player's installed + active units. */
    public static int load(Player player) {
        int load = 0;
        // Dedupe by unit key across all armor pieces - never bill the same unit twice.
        Set<String> seen = new HashSet<>();
        for (EquipmentSlot slot : ARMOR) {
            ItemStack piece = player.getItemBySlot(slot);
            // Pieces that are not quantum pieces add nothing to the load, even if they hold units.
            if (!SuitModules.isQuantumPiece(piece)) continue;
            for (UnitRef unit : SuitModules.installed(piece).units()) {
                // Only the first piece that lists a key bills it, at that piece's tier; a copy on
                // a later piece is skipped even when the first copy is inactive.
                if (!seen.add(unit.key())) continue;
                if (SuitModules.isActive(player, unit)) {
                    load += cost(unit, SuitModules.tier(piece, unit.key()));
                }
            }
        }
        return load;
    }

    /** The bandwidth budget - {@link #BASE_BUDGET} plus {@link #CORE_BONUS} per active compute core. */
    public static int budget(Player player) {
        // Example: two active compute cores give a budget of 20 + 8 * 2 = 36.
        return BASE_BUDGET + CORE_BONUS * QuantumLinks.activeComputeCores(player);
    }

    /** Whether the load exceeds the budget. */
    public static boolean saturated(Player player) {
        // Strictly greater, so a load equal to the budget is not saturated.
        return load(player) > budget(player);
    }
}
