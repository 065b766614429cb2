/*
 * Builds the mod's common config spec in one static pass. Java runs static field initializers and
 * static blocks from top to bottom, so the push and pop calls placed between the fields decide
 * which TOML section each key lands in. GeneratorOutput and the three suit config classes add
 * their own entries into the shared builder inside their sections, then bind to the finished SPEC
 * once it is built. applyChunkLoaders copies the chunk loader values into ChunkLoaderPolicy.
 */
package com.beldaria.singularity_iteration.common;

import com.beldaria.singularity_iteration.common.energy.ChunkLoaderPolicy;
import com.beldaria.singularity_iteration.common.energy.GeneratorOutput;
import com.beldaria.singularity_iteration.common.suit.core.CoreConfig;
import com.beldaria.singularity_iteration.common.suit.nano.NanoConfig;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumConfig;

import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's common config.
 */
public final class Singularity_Iteration_Config {
    /**
     * Holds only static config, so it has no instances.
     */
    private Singularity_Iteration_Config() {}

    /**
     * Shared by every initializer below; each push must be matched by a pop before the next
     * section is pushed.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    static {
        BUILDER.push("futures");
    }

    /** Lowest futures price, as a multiple of the commodity's base price. */
    public static final ModConfigSpec.DoubleValue FUTURE_MIN_PRICE_MULTIPLIER = BUILDER
            .comment("Lowest futures price as a multiple of the base price")
            .defineInRange("minPriceMultiplier", 0.2, 0.01, 1.0);

    /** Highest futures price, as a multiple of the commodity's base price. */
    public static final ModConfigSpec.DoubleValue FUTURE_MAX_PRICE_MULTIPLIER = BUILDER
            .comment("Highest futures price as a multiple of the base price")
            .defineInRange("maxPriceMultiplier", 5.0, 1.0, 100.0);

    static {
        BUILDER.pop();
        // The keys in this section come from GeneratorOutput.define, one per generator, keyed by
        // block entity id as the field comment says.
        BUILDER.push("generator_output");
    }

    /** Output multiplier of each generator, by its block entity id. */
    public static final Map<String, ModConfigSpec.DoubleValue> GENERATOR_OUTPUT = GeneratorOutput.define(BUILDER);

    static {
        BUILDER.pop();
        BUILDER.push("chunk_loader");
    }

    public static final ModConfigSpec.BooleanValue CHUNK_LOADERS_ENABLED = BUILDER
            .comment("Whether chunk loaders load chunks at all")
            .define("enabled", true);

    /**
     * Accepted range is 1 to 25, with 25 as the default.
     */
    public static final ModConfigSpec.IntValue MAX_CHUNKS_PER_LOADER = BUILDER
            .comment("Chunks one loader keeps loaded, around its own")
            .defineInRange("maxChunksPerLoader", 25, 1, 25);

    /**
     * 0 turns the per-player chunk cap off; any positive value up to 100000 caps the chunks kept
     * loaded by all of one player's loaders.
     */
    public static final ModConfigSpec.IntValue MAX_CHUNKS_PER_PLAYER = BUILDER
            .comment("Chunks all loaders of one player keep loaded; 0 = no limit")
            .defineInRange("maxChunksPerPlayer", 0, 0, 100_000);

    public static final ModConfigSpec.IntValue MAX_LOADERS_PER_PLAYER = BUILDER
            .comment("Running loaders one player may own; 0 = no limit")
            .defineInRange("maxLoadersPerPlayer", 0, 0, 10_000);

    /**
     * -1 keeps loaders running forever. The upper bound, 525600 minutes, is 365 days (525600 / 60
     * / 24).
     */
    public static final ModConfigSpec.IntValue OFFLINE_MINUTES = BUILDER
            .comment("Minutes a loader keeps running after its owner left; -1 = forever")
            .defineInRange("offlineMinutes", -1, -1, 525_600);

    /**
     * A double, so fractional costs are allowed; 0.0 makes loaded chunks free.
     */
    public static final ModConfigSpec.DoubleValue EU_PER_CHUNK = BUILDER
            .comment("EU a loaded chunk costs each tick")
            .defineInRange("euPerChunk", 1.0, 0.0, 1_000_000.0);

    public static final ModConfigSpec.BooleanValue RANDOM_TICKS = BUILDER
            .comment("Whether loaded chunks tick (block entities, random ticks), not only stay loaded")
            .define("randomTicks", true);

    public static final ModConfigSpec.BooleanValue OWNER_ONLY_EDIT = BUILDER
            .comment("Whether only the owner may retune an owned loader")
            .define("ownerOnlyEdit", false);

    static {
        BUILDER.pop();
        BUILDER.push("blueprint_builder");
    }

    public static final ModConfigSpec.BooleanValue BUILDER_REPLICATOR_SUPPLY = BUILDER
            .comment("Whether the blueprint builder orders materials no interface holds from nearby replicators")
            .define("replicatorSupply", true);

    public static final ModConfigSpec.IntValue BUILDER_REPLICATOR_RANGE = BUILDER
            .comment("How far (blocks) the blueprint builder looks for replicators")
            .defineInRange("replicatorRange", 16, 1, 64);

    static {
        BUILDER.pop();
        BUILDER.push("nuclear");
    }

    /** Whether a blast the player sees whites out the screen. */
    public static final ModConfigSpec.BooleanValue NUCLEAR_FLASH = BUILDER
            .comment("Whether a visible blast flashes the screen")
            .define("flash", true);

    /** Whether a blast shakes the camera, weaker with distance. */
    public static final ModConfigSpec.BooleanValue NUCLEAR_CAMERA_SHAKE = BUILDER
            .comment("Whether a blast shakes the camera")
            .define("cameraShake", true);

    static {
        // Closes the nuclear section so the suit sections below start at the top level.
        BUILDER.pop();
    }

    static {
        // Each suit class writes its keys into its own section; the pop after each define keeps
        // the next class from nesting inside it.
        BUILDER.push("nano_suit");
        NanoConfig.define(BUILDER);
        BUILDER.pop();
        BUILDER.push("frame_cores");
        CoreConfig.define(BUILDER);
        BUILDER.pop();
        BUILDER.push("quantum_suit");
        QuantumConfig.define(BUILDER);
        BUILDER.pop();
    }

    /**
     * Must come after every define. An entry defined on the builder after this line would not be
     * part of SPEC.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    static {
        // Binding happens only after build() because each class needs the finished SPEC.
        GeneratorOutput.bind(SPEC);
        NanoConfig.bind(SPEC);
        CoreConfig.bind(SPEC);
        QuantumConfig.bind(SPEC);
    }

    /** Hands the chunk loader values to the policy; run when the config loads and on every reload. */
    public static void applyChunkLoaders() {
        // Reads the current value of each setting, so this must run only once the config has
        // loaded, as onConfig ensures. The arguments are positional and must follow configure's
        // parameter order.
        ChunkLoaderPolicy.configure(CHUNK_LOADERS_ENABLED.get(), MAX_CHUNKS_PER_LOADER.get(), MAX_CHUNKS_PER_PLAYER.get(),
                MAX_LOADERS_PER_PLAYER.get(), OFFLINE_MINUTES.get(), EU_PER_CHUNK.get(), RANDOM_TICKS.get(),
                OWNER_ONLY_EDIT.get());
    }
}
