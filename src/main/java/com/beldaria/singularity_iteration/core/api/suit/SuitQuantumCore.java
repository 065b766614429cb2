package com.beldaria.singularity_iteration.core.api.suit;

import java.util.Objects;

import net.minecraft.world.entity.player.Player;

/**
 * Read seam for the quantum core: reads go through a {@link View} wired by the implementing side.
 */
public final class SuitQuantumCore {

    private SuitQuantumCore() {
    }

    /** Answers for the given player. */
    public interface View {
        float coherence(Player player);

        float coherenceMax(Player player);

        boolean decoherent(Player player);
    }

    /** Default: nothing wired, no coherence, a maximum of 100, nothing decoherent. */
    private static volatile View view = new View() {
        @Override
        public float coherence(Player player) {
            return 0f;
        }

        @Override
        public float coherenceMax(Player player) {
            // Maximum 100 with coherence 0: an unwired read reports an empty core, not a full one.
            return 100f;
        }

        @Override
        public boolean decoherent(Player player) {
            return false;
        }
    };

    public static float coherence(Player player) {
        return view.coherence(player);
    }

    public static float coherenceMax(Player player) {
        return view.coherenceMax(player);
    }

    /** Whether the player is decoherent, as the wired view answers it. */
    public static boolean decoherent(Player player) {
        // The default view reports false, so nothing is decoherent until a view is wired.
        return view.decoherent(player);
    }

    /** Wire the implementing view. */
    public static void setView(View implementation) {
        // Null is rejected, so reads always have a view.
        view = Objects.requireNonNull(implementation);
    }
}
