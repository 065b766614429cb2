package com.beldaria.singularity_iteration.common.suit;

import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.common.registry.mio_icif_data_components;
import com.beldaria.singularity_iteration.common.suit.nano.NanoConfig;
import com.beldaria.singularity_iteration.core.api.MioIcifAPI;
import com.beldaria.singularity_iteration.core.api.item.ArmorCapacityBonus;
import com.beldaria.singularity_iteration.core.api.suit.SuitClass;
import com.beldaria.singularity_iteration.core.prefab.item.ArmorFeatureState;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The units installed on a suit piece (data component {@code suit_modules}: unit key → tier, plus the
 * Lattice Densifier level), the piece's kind and slot, and whether a worn unit runs.
 * A piece holds {@link #BASE_LATTICE} lattice points of units, {@link #DENSIFIER_POINTS} more per
 * densifier level.
 */
public final class SuitModules {
    /**
     * Capacity is 6 + 2 × densifier level, so 6, 8 or 10 points.
     */
    public static final int BASE_LATTICE = 6;
    public static final int DENSIFIER_POINTS = 2;
    /**
     * Tiers run 1 to 2; 0 means not installed.
     */
    public static final int MAX_TIER = 2;
    /** Lattice Densifier levels a nano piece takes. */
    public static final int MAX_DENSIFIER = 2;

    private SuitModules() {}

    /** What a piece carries: unit key → tier, and the densifier level. */
    public record Installed(Map<String, Integer> tiers, int lattice) {
        /**
         * Stands in for pieces without the component, so callers never see null.
         */
        public static final Installed EMPTY = new Installed(Map.of(), 0);
        public static final Codec<Installed> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.unboundedMap(Codec.STRING, Codec.INT).fieldOf("units").forGetter(Installed::tiers),
                Codec.INT.fieldOf("lattice").forGetter(Installed::lattice)
        ).apply(i, Installed::new));

        public Installed {
            // The map is immutable after this, and a null key or value throws. Editing means
            // copying first, as install does.
            tiers = Map.copyOf(tiers);
        }

        public Set<String> ids() { return tiers.keySet(); }

        public boolean has(String key) { return tiers.containsKey(key); }

        /** The known units, built-in or registered addons. */
        public List<UnitRef> units() {
            List<UnitRef> out = new ArrayList<>();
            // Keys with no known unit, such as an unregistered addon, are skipped. They therefore
            // take no lattice points in latticeUsed.
            for (String key : tiers.keySet()) {
                UnitRef ref = UnitRef.byKey(key);
                if (ref != null) out.add(ref);
            }
            return out;
        }
    }

    public static Installed installed(ItemStack piece) {
        // An empty stack is answered without reading the component.
        Installed in = piece.isEmpty() ? null : piece.get(mio_icif_data_components.SUIT_MODULES.get());
        return in == null ? Installed.EMPTY : in;
    }

    public static int tier(ItemStack piece, String unitKey) {
        return installed(piece).tiers().getOrDefault(unitKey, 0);
    }

    public static int latticeLevel(ItemStack piece) {
        return installed(piece).lattice();
    }

    /** Lattice points the piece's units take. */
    public static int latticeUsed(ItemStack piece) {
        int used = 0;
        // For example MYOFIBER (2) plus HYDROPHOBIC (1) uses 3 of the base 6 points.
        for (UnitRef unit : installed(piece).units()) used += unit.latticePoints();
        return used;
    }

    public static int latticeCapacity(ItemStack piece) {
        return BASE_LATTICE + DENSIFIER_POINTS * latticeLevel(piece);
    }

    /** One more densifier level on a nano piece, up to {@link #MAX_DENSIFIER}; false when refused. */
    public static boolean densify(ItemStack piece) {
        // Checks the level and piece kind itself, so it can be called without running the
        // station's check first.
        if (!isNanoPiece(piece) || latticeLevel(piece) >= MAX_DENSIFIER) return false;
        Installed in = installed(piece);
        // A new record is written back, since the stored one cannot be changed in place.
        piece.set(mio_icif_data_components.SUIT_MODULES.get(), new Installed(in.tiers(), in.lattice() + 1));
        return true;
    }

    /**
     * Installs (or raises to) {@code tier}: refused for a non-suit piece, a suit class or slot the unit
     * does not take, a tier not above the installed one, or too few free lattice points.
     */
    public static boolean install(ItemStack piece, UnitRef unit, int tier) {
        SuitClass cls = suitClass(piece);
        if (cls == null || !unit.allows(cls) || !unit.fits(slotOf(piece))) return false;
        // The tier must be 1 or 2 and above the installed tier.
        if (tier < 1 || tier > MAX_TIER || tier <= tier(piece, unit.key())) return false;
        boolean present = installed(piece).has(unit.key());
        // Lattice points do not depend on tier, so raising a present unit needs no free room.
        if (!present && latticeUsed(piece) + unit.latticePoints() > latticeCapacity(piece)) return false;
        Installed in = installed(piece);
        // Copied into a mutable map, since Installed holds an immutable one.
        Map<String, Integer> tiers = new HashMap<>(in.tiers());
        tiers.put(unit.key(), tier);
        piece.set(mio_icif_data_components.SUIT_MODULES.get(), new Installed(tiers, in.lattice()));
        return true;
    }

    // ── the piece ──

    @Nullable
    public static SuitClass suitClass(ItemStack piece) {
        return piece.getItem() instanceof mio_icif_items_armors.SuitArmor armor ? armor.suitClass() : null;
    }

    public static boolean isSuitPiece(ItemStack piece) { return suitClass(piece) != null; }

    public static boolean isNanoPiece(ItemStack piece) { return suitClass(piece) == SuitClass.NANO; }

    public static boolean isQuantumPiece(ItemStack piece) { return suitClass(piece) == SuitClass.QUANTUM; }

    /** The armour slot of a suit piece, MAINHAND for anything else. */
    public static EquipmentSlot slotOf(ItemStack piece) {
        // No built-in unit sits in MAINHAND, so a non-suit item fits none of them.
        return piece.getItem() instanceof mio_icif_items_armors.SuitArmor armor ? armor.getEquipmentSlot() : EquipmentSlot.MAINHAND;
    }

    // ── energy ──

    public static long energy(ItemStack piece) {
        return MioIcifAPI.instance().getItemAPI().getElectricArmorStored(piece);
    }

    public static boolean canPay(Player player, ItemStack piece, long eu) {
        return SuitEnergyPool.canPay(player, piece, eu);
    }

    public static long extract(Player player, ItemStack piece, long eu) {
        return SuitEnergyPool.pay(player, piece, eu);
    }

    /** EU a unit drains per tick; Mk.II units run leaner by the configured factor. */
    public static long drain(SuitModuleType type, int tier) {
        // The Mk.II drain rounds up: a base of 4 with a factor of 0.6 gives ceil(2.4) = 3. Tiers 0
        // and 1 drain the base value.
        return tier >= 2 ? (long) Math.ceil(type.drainPerTick() * NanoConfig.mk2DrainFactor()) : type.drainPerTick();
    }

    /** The micro-capacitor's extra storage on its piece. */
    static void bootstrap() {
        // The bonus is 0 unless the piece carries the micro-capacitor.
        ArmorCapacityBonus.register(s -> installed(s).has(SuitModuleType.MICRO_CAPACITOR.id()) ? NanoConfig.capacitorBonus() : 0L);
    }

    // ── the wearer ──

    /** The worn piece that carries the unit, or empty. */
    public static ItemStack wornPieceWith(Player player, SuitModuleType type) {
        // Each built-in unit has exactly one slot, so at most one piece is checked.
        for (EquipmentSlot slot : type.slotArray()) {
            ItemStack piece = player.getItemBySlot(slot);
            // Requires a suit piece, so other items carrying the component do not count.
            if (isSuitPiece(piece) && installed(piece).has(type.id())) return piece;
        }
        return ItemStack.EMPTY;
    }

    /** Installed on a worn piece, switched on (config and piece toggle) and powered for a tick. */
    public static boolean isActive(Player player, SuitModuleType type) {
        ItemStack piece = wornPieceWith(player, type);
        // The config switch can turn a unit off whatever the piece toggle says.
        if (piece.isEmpty() || !NanoConfig.enabled(type)) return false;
        if (type.switchable() && !ArmorFeatureState.isEnabled(piece, type.featureKey())) return false;
        // Zero-drain units count as active without energy. The others must afford the drain of
        // their worn tier.
        return type.drainPerTick() == 0L || canPay(player, piece, drain(type, tier(piece, type.id())));
    }

    /** The tier of the worn unit, 0 when none is worn. */
    public static int tier(Player player, SuitModuleType type) {
        // No worn piece gives an empty stack, which reads as tier 0.
        return tier(wornPieceWith(player, type), type.id());
    }

    public static boolean has(ItemStack piece, SuitModuleType type) { return installed(piece).has(type.id()); }

    /** The worn piece that carries the unit (built-in or addon), or empty. */
    public static ItemStack wornPieceWith(Player player, UnitRef unit) {
        // Built-in units go through the type-based path, so the config and switchable rules still
        // apply.
        if (unit.builtin() != null) return wornPieceWith(player, unit.builtin());
        for (EquipmentSlot slot : unit.slots()) {
            ItemStack piece = player.getItemBySlot(slot);
            if (isSuitPiece(piece) && installed(piece).has(unit.key())) return piece;
        }
        return ItemStack.EMPTY;
    }

    /** As {@link #isActive(Player, SuitModuleType)}; an addon unit is switched by its piece toggle and powered by its own drain. */
    public static boolean isActive(Player player, UnitRef unit) {
        if (unit.builtin() != null) return isActive(player, unit.builtin());
        ItemStack piece = wornPieceWith(player, unit);
        // Addon units always need their piece toggle, and no config switch applies to them.
        if (piece.isEmpty() || !ArmorFeatureState.isEnabled(piece, unit.featureKey())) return false;
        return unit.drainPerTick() == 0L || canPay(player, piece, unit.drainPerTick());
    }
}
