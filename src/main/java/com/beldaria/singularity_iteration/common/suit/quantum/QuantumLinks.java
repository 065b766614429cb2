package com.beldaria.singularity_iteration.common.suit.quantum;

import com.beldaria.singularity_iteration.common.registry.mio_icif_data_components;
import com.beldaria.singularity_iteration.common.registry.mio_icif_sounds;
import com.beldaria.singularity_iteration.common.suit.SuitEnergyPool;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.UnitRef;
import com.beldaria.singularity_iteration.core.api.suit.SuitSynergies;
import com.beldaria.singularity_iteration.core.prefab.item.ArmorFeatureState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The Quantum Suit's synergy links.
 *
 * Links are stored on the hub piece (the worn Quantum chestplate) in the
 * {@code suit_links} component. The suit may use {@link #BASE_LINKS} links plus
 * one per active compute core. Keys come from {@link QuantumSynergy} and from
 * {@link SuitSynergies}.
 *
 * Two gates:
 *   - AVAILABLE: the key resolves to two known units, both installed on worn
 *     Quantum pieces.
 *   - ACTIVE: the key is linked within capacity AND both modules are running.
 */
public final class QuantumLinks {

    /** Links available without any compute core. */
    public static final int BASE_LINKS = 2;

    /** Most keys stored on the hub piece. */
    public static final int MAX_STORED = 8;

    private QuantumLinks() {}

    /**
     * Safe to call more than once. Only the first call registers active() as the SuitSynergies
     * query.
     */
    public static synchronized void bootstrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        SuitSynergies.setQuery(QuantumLinks::active);
    }

    private static boolean bootstrapped;

    // ---- state ----------------------------------------------------------

    /** The worn Quantum chestplate, or EMPTY when there is none. */
    public static ItemStack hub(Player player) {
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        return SuitModules.isQuantumPiece(chest) ? chest : ItemStack.EMPTY;
    }

    /** The piece's stored link keys, oldest first. Empty when nothing is linked. */
    public static List<String> links(ItemStack piece) {
        if (piece.isEmpty()) return List.of();
        List<String> v = piece.get(mio_icif_data_components.SUIT_LINKS.get());
        // May return the component's own list, so callers copy it before changing it, as toggle()
        // does.
        return v == null ? List.of() : v;
    }

    /**
     * How many links the suit may use: {@link #BASE_LINKS} plus one per active
     * compute core, or 0 with no Quantum chestplate.
     */
    public static int capacity(Player player) {
        if (hub(player).isEmpty()) return 0;
        return BASE_LINKS + activeComputeCores(player);
    }

    /**
     * How many worn Quantum pieces (chest and legs) carry a Compute Core that is
     * on and powered.
     */
    public static int activeComputeCores(Player player) {
        int count = 0;
        SuitModuleType core = SuitModuleType.COMPUTE_CORE;
        for (EquipmentSlot slot : CORE_SLOTS) {
            ItemStack piece = player.getItemBySlot(slot);
            if (!SuitModules.isQuantumPiece(piece) || !SuitModules.has(piece, core)) continue;
            if (coreState(player, piece) == CoreState.ACTIVE) count++;
        }
        return count;
    }

    /** Whether ANY worn Quantum piece has an active Quantum Compute Core. */
    public static boolean computeCore(Player player) {
        return computeCoreState(player) == CoreState.ACTIVE;
    }

    /** State of a compute core, ordered from weakest to strongest. */
    public enum CoreState { NONE, OFF, NO_POWER, ACTIVE }

    private static final EquipmentSlot[] CORE_SLOTS = {EquipmentSlot.CHEST, EquipmentSlot.LEGS};

    /** The STRONGEST state any worn Quantum Compute Core is in. */
    public static CoreState computeCoreState(Player player) {
        CoreState best = CoreState.NONE;
        SuitModuleType core = SuitModuleType.COMPUTE_CORE;
        for (EquipmentSlot slot : CORE_SLOTS) {
            ItemStack piece = player.getItemBySlot(slot);
            if (!SuitModules.isQuantumPiece(piece) || !SuitModules.has(piece, core)) continue;
            CoreState state = coreState(player, piece);
            // Relies on the CoreState declaration order. Reordering the enum changes which state
            // wins.
            if (state.ordinal() > best.ordinal()) best = state;
        }
        return best;
    }

    private static CoreState coreState(Player player, ItemStack piece) {
        SuitModuleType core = SuitModuleType.COMPUTE_CORE;
        if (!ArmorFeatureState.isEnabled(piece, core.featureKey())) {
            return CoreState.OFF;
        }
        // "Powered" means the pool can pay the upkeep — not that it is full.
        if (!SuitEnergyPool.canPay(player, piece,
                Math.max(1L, core.drainPerTick()))) return CoreState.NO_POWER;
        return CoreState.ACTIVE;
    }

    /** Whether {@code key} is stored on the hub within the current capacity. */
    public static boolean linked(Player player, String key) {
        List<String> list = links(hub(player));
        // Only the first capacity keys count. Keys stored beyond capacity, for example after a
        // core loses power, stay inert but are kept.
        int i = list.indexOf(key);
        return i >= 0 && i < capacity(player);
    }

    // ---- the key, independent of who's at the console -------------------

    /** Which two units a key couples — [A, B], or null when the key is unknown. */
    @Nullable
    public static String[] units(String key) {
        QuantumSynergy s = QuantumSynergy.byId(key);
        // Built-in synergies are looked up first, so a built-in id shadows a registered key with
        // the same id.
        if (s != null) return new String[] {s.a.id(), s.b.id()};

        SuitSynergies.Entry e = SuitSynergies.get(key);
        return e == null ? null : new String[] {e.unitA(), e.unitB()};
    }

    // ---- qualification --------------------------------------------------

    /** Whether the unit is installed on any worn Quantum piece. */
    static boolean onQuantum(Player player, String unitKey) {
        for (EquipmentSlot slot : ARMOR) {
            ItemStack piece = player.getItemBySlot(slot);
            if (SuitModules.isQuantumPiece(piece)
                    && SuitModules.installed(piece).has(unitKey)) return true;
        }
        return false;
    }

    private static final EquipmentSlot[] ARMOR = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /** Every known key: the built-in synergies, then the registered ones. */
    public static List<String> allKeys() {
        List<String> out = new ArrayList<>();
        for (QuantumSynergy s : QuantumSynergy.VALUES) out.add(s.id);
        for (SuitSynergies.Entry e : SuitSynergies.all()) out.add(e.id().toString());
        return out;
    }

    /** The stored keys that are currently active, in stored order. */
    public static List<String> activeKeys(Player player) {
        List<String> out = new ArrayList<>();
        for (String key : links(hub(player))) if (active(player, key)) out.add(key);
        return out;
    }

    /**
     * Both units of the key exist and are installed on worn Quantum pieces,
     * regardless of whether the modules are running.
     */
    public static boolean available(Player player, String key) {
        String[] u = units(key);
        if (u == null) return false;
        return UnitRef.byKey(u[0]) != null && UnitRef.byKey(u[1]) != null
                && onQuantum(player, u[0]) && onQuantum(player, u[1]);
    }

    // ---- activity (needs the wearer) ------------------------------------

    public static boolean active(Player player, String key) {
        QuantumSynergy s = QuantumSynergy.byId(key);
        // A config switch can disable only built-in synergies. Registered ones are not checked
        // here.
        if (s != null && !QuantumConfig.enabled("synergy." + s.id)) return false;

        String[] u = units(key);
        if (u == null || !linked(player, key)) return false;

        UnitRef a = UnitRef.byKey(u[0]);
        UnitRef b = UnitRef.byKey(u[1]);
        return a != null && b != null
                && onQuantum(player, u[0]) && onQuantum(player, u[1])
                && SuitModules.isActive(player, a) && SuitModules.isActive(player, b);
    }

    /** Same gate, by synergy. */
    public static boolean active(Player player, QuantumSynergy s) {
        return active(player, s.id);
    }

    // ---- toggling (server-side, writes the hub component) ---------------

    public static final int LINKED = 0;
    public static final int UNLINKED = 1;
    public static final int NO_HUB = 2;
    public static final int FULL = 3;
    public static final int MISSING_UNITS = 4;
    public static final int UNKNOWN = 5;

    /**
     * Toggle a key on the worn suit, server-authoritatively. A key that doesn't
     * resolve to two units gets UNKNOWN and nothing happens.
     *
     * MISSING_UNITS: the key is real but this player doesn't have both units
     * installed on worn Quantum pieces; such a key is never stored.
     */
    public static int toggle(ServerPlayer player, String key) {
        // Reject over-long or unknown keys from the network up front.
        if (key.length() > 128 || units(key) == null) return UNKNOWN;

        ItemStack hub = hub(player);
        if (hub.isEmpty()) return NO_HUB;

        List<String> list = new ArrayList<>(links(hub));
        // Removing an existing key always succeeds, even when its units are gone or the list is
        // over capacity.
        if (list.remove(key)) {
            store(hub, list);
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    mio_icif_sounds.LINK_OFF.get(), SoundSource.PLAYERS, 0.6f, 1.0f);
            return UNLINKED;
        }

        // Drop stored keys that no longer resolve before counting.
        list.removeIf(k -> units(k) == null);
        if (!available(player, key)) return MISSING_UNITS;   // a key you can't satisfy — never stored
        // Capacity is checked after pruning, so dead keys do not take up slots.
        if (list.size() >= capacity(player)) return FULL;

        list.add(key);
        store(hub, list);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                mio_icif_sounds.LINK_ON.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
        return LINKED;
    }

    // Writes the list to the hub, keeping at most MAX_STORED keys; an empty
    // list removes the component.
    private static void store(ItemStack piece, List<String> list) {
        // Extra keys past MAX_STORED are cut from the end, keeping the oldest. List.copyOf stores
        // an unmodifiable copy.
        if (list.isEmpty()) piece.remove(mio_icif_data_components.SUIT_LINKS.get());
        else piece.set(mio_icif_data_components.SUIT_LINKS.get(),
                List.copyOf(list.size() > MAX_STORED ? list.subList(0, MAX_STORED) : list));
    }
}
