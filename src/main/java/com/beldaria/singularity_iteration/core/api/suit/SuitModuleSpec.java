package com.beldaria.singularity_iteration.core.api.suit;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Static declaration of a routable unit: an identity, the armor slots it may be packed into,
 * its drain, its color, whether it needs a visor, and the item that carries it.
 *
 * @param id           the unit's identity.
 * @param slots        the armor slots it fits; at least one, all armor slots.
 * @param drainPerTick non-negative drain per tick.
 * @param color        RGB accent color.
 * @param needsVisor   whether this unit needs a visor.
 * @param unitItem     the id of the item that carries the unit.
 */
public record SuitModuleSpec(ResourceLocation id,
                             Set<EquipmentSlot> slots,
                             long drainPerTick,
                             int color,
                             boolean needsVisor,
                             ResourceLocation unitItem) {

    public SuitModuleSpec {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(unitItem, "unitItem");
        // A null or empty set throws here before the per-slot loop.
        if (slots == null || slots.isEmpty()) {
            throw new IllegalArgumentException("a unit needs at least one slot");
        }
        for (EquipmentSlot s : slots) {
            // Only HUMANOID_ARMOR slots pass; hand and other slot types throw.
            if (s.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) {
                throw new IllegalArgumentException("not an armor slot: " + s);
            }
        }
        // Zero drain is allowed.
        if (drainPerTick < 0) {
            throw new IllegalArgumentException("negative drain");
        }
        // Immutable copy, so callers cannot change the slot set afterwards.
        slots = Set.copyOf(EnumSet.copyOf(slots));
    }

    /** Canonical map key: {@code "namespace:path"}. */
    public String key() {
        return id.toString();
    }

    /**
     * Feature id derived from the unit id: {@code fcs_<namespace>_<path>} with {@code '/'}
     * turned to {@code '_'}.
     */
    public String featureKey() {
        // For example, id mymod:arm/boost gives fcs_mymod_arm_boost.
        return "fcs_" + id.getNamespace() + "_" + id.getPath().replace('/', '_');
    }

    /**
     * Lang key for the unit's display name: {@code module.<namespace>.<path>}, with {@code '/'}
     * as {@code '.'}.
     */
    public String nameKey() {
        // For example, id mymod:arm/boost gives module.mymod.arm.boost.
        return "module." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    /** Whether this unit fits the given slot. */
    public boolean fits(EquipmentSlot slot) {
        // slots is the unmodifiable copy made in the constructor.
        return slots.contains(slot);
    }
}
