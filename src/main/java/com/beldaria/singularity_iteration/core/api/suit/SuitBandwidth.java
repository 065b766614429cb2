package com.beldaria.singularity_iteration.core.api.suit;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Control bandwidth: each unit may declare a cost, out of {@code 0..}{@value #MAX_COST}, and a
 * player's current load and budget are answered by a wired {@link View}.
 *
 * <p>Opt in with {@link #register}. A unit left out costs 0; with nothing wired the load is 0
 * and the budget is 20.
 */
public final class SuitBandwidth {

    private SuitBandwidth() {
    }

    /** The most one unit can cost. */
    public static final int MAX_COST = 16;

    /**
     * Keyed by the id's "namespace:path" string, so cost(String) only finds an entry when given
     * that form.
     */
    private static final Map<String, Integer> COSTS =
            Collections.synchronizedMap(new HashMap<>());

    /**
     * Declare what one unit costs. Last write wins; an unregistered unit is free. The id needs
     * an addon namespace ({@code minecraft} is rejected).
     */
    public static void register(ResourceLocation unit, int cost) {
        // Same namespace rule as the other registries: an id in the minecraft namespace never gets
        // a cost.
        if (unit.getNamespace().isEmpty() || "minecraft".equals(unit.getNamespace())) {
            throw new IllegalArgumentException("a unit id needs the addon namespace: " + unit);
        }
        // Bounds are inclusive: 0 and 16 pass, while -1 and 17 throw.
        if (cost < 0 || cost > MAX_COST) {
            throw new IllegalArgumentException("bandwidth cost out of 0.." + MAX_COST + ": " + cost);
        }
        COSTS.put(unit.toString(), cost);
    }

    /** The declared cost, 0 when the unit is not registered. */
    public static int cost(String key) {
        Integer c = COSTS.get(key);
        // A missing key maps to 0 rather than unboxing null.
        return c == null ? 0 : c;
    }

    /** What this player's units currently draw, as the wired view answers it. */
    public static int load(Player player) {
        // The volatile view field is read once per call. A setView racing with this affects only
        // later calls.
        return view.load(player);
    }

    /** What this player's budget admits, as the wired view answers it. */
    public static int budget(Player player) {
        return view.budget(player);
    }

    /** Wired by the implementing side. */
    public interface View {
        int load(Player player);

        int budget(Player player);
    }

    /** Default with nothing wired: no load and a budget of 20. */
    private static volatile View view = new View() {
        @Override
        public int load(Player player) {
            return 0;
        }

        @Override
        public int budget(Player player) {
            return 20;
        }
    };

    public static void setView(View implementation) {
        // Null is rejected, so load and budget never read through a null view.
        view = Objects.requireNonNull(implementation);
    }
}
