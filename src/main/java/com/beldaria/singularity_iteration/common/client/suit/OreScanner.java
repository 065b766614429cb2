package com.beldaria.singularity_iteration.common.client.suit;

import com.beldaria.singularity_iteration.common.suit.SuitModuleType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.Tags;

/**
 * The ore blocks around the local player while ORE_SCANNER runs, rescanned once a second: blocks in the common ore tag
 * or named as ores, each with its map colour (the unit's own colour for a block without one).
 */
public final class OreScanner {
    private OreScanner() {}

    /** Horizontal and vertical reach of a scan, in blocks. */
    static final int RADIUS = 16, Y_RADIUS = 12;
    private static final int PERIOD = 20;

    public record Hit(BlockPos pos, int color) {}

    private static List<Hit> hits = List.of();

    public static Iterable<Hit> hits() { return hits; }

    /** Per client tick: rescan every PERIOD ticks while the unit runs, forget once it stops. */
    static void tick(Minecraft mc) {
        // The hits are dropped the moment the unit stops, so the next start scans at once.
        if (mc.level == null || mc.player == null || !FcsState.active(SuitModuleType.ORE_SCANNER)) {
            hits = List.of();
            return;
        }
        // A rescan happens on game times divisible by PERIOD, or on any tick while there are no
        // hits. An area without ores is therefore scanned every tick.
        if (mc.level.getGameTime() % PERIOD != 0 && !hits.isEmpty()) return;
        BlockPos at = mc.player.blockPosition();
        List<Hit> found = new ArrayList<>();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // A scan reads 33 × 33 × 25 = 27,225 blocks.
        for (int x = -RADIUS; x <= RADIUS; x++) {
            for (int z = -RADIUS; z <= RADIUS; z++) {
                for (int y = -Y_RADIUS; y <= Y_RADIUS; y++) {
                    m.set(at.getX() + x, at.getY() + y, at.getZ() + z);
                    BlockState state = mc.level.getBlockState(m);
                    // Air is ruled out before the tag and name checks.
                    if (state.isAir() || !isOre(state)) continue;
                    int color = state.getMapColor(mc.level, m).col;
                    // The mutable position is copied because it is reused. A map colour of 0 falls
                    // back to the unit's own colour.
                    found.add(new Hit(m.immutable(), color != 0 ? color : SuitModuleType.ORE_SCANNER.color()));
                }
            }
        }
        // Replaced as a whole unmodifiable list, so hits() never hands out one still being filled.
        hits = List.copyOf(found);
    }

    private static boolean isOre(BlockState state) {
        // Any block whose registry path contains "ore" counts, in any namespace.
        return state.is(Tags.Blocks.ORES) || BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().contains("ore");
    }
}
