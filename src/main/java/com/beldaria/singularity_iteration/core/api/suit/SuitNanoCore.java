package com.beldaria.singularity_iteration.core.api.suit;

import java.util.Objects;

import net.minecraft.world.entity.player.Player;

/**
 * Read seam for the nano core, the mirror of {@link SuitQuantumCore}: reads go through a
 * {@link View} wired by the implementing side.
 */
public final class SuitNanoCore {

    private SuitNanoCore() {
    }

    /** Answers for the given player. */
    public interface View {
        float reserve(Player player);

        float heat(Player player);

        float heatCap(Player player);

        boolean overheated(Player player);
    }

    /** Default: nothing wired, no reserve, no heat, a heat cap of 100, no overheat. */
    private static volatile View view = new View() {
        @Override
        public float reserve(Player player) {
            return 0f;
        }

        @Override
        public float heat(Player player) {
            return 0f;
        }

        @Override
        public float heatCap(Player player) {
            // With heat 0 and a cap of 100, an unwired read never looks close to overheating.
            return 100f;
        }

        @Override
        public boolean overheated(Player player) {
            return false;
        }
    };

    public static float reserve(Player player) {
        // Each accessor reads the volatile view once. A setView in between affects only later
        // calls.
        return view.reserve(player);
    }

    public static float heat(Player player) {
        return view.heat(player);
    }

    public static float heatCap(Player player) {
        return view.heatCap(player);
    }

    public static boolean overheated(Player player) {
        return view.overheated(player);
    }

    public static void setView(View implementation) {
        // Null is rejected, so every read has a view to call.
        view = Objects.requireNonNull(implementation);
    }
}
