package com.beldaria.singularity_iteration.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The shared radiation ray test: how much of a source's emission reaches a target through the
 * blocks in between. Blocks tagged {@code mio_icif:radiation_shielding} attenuate strongly, blocks
 * tagged {@code mio_icif:radiation_shielding_weak} attenuate weakly.
 */
public final class RadiationShielding {

    private RadiationShielding() {}

    /** Strong shielding tier. */
    public static final TagKey<Block> STRONG = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("mio_icif", "radiation_shielding"));

    /** Weak shielding tier. */
    public static final TagKey<Block> WEAK = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("mio_icif", "radiation_shielding_weak"));

    /** Per-tier attenuation: the fraction of the share surviving each shielding block crossed. */
    public static final double STRONG_FACTOR = 0.1;
    public static final double WEAK_FACTOR = 0.5;

    /** Below this residual share, the path counts as blocked. */
    public static final double BLOCKED = 0.05;

    /** The longest ray traced; farther sources are moved along the ray to this distance from the target. */
    public static final int MAX_STEPS = 48;

    /** The larger surviving share over the entity's eye ray and bounding-box-centre ray. */
    public static double transmission(Level level, Vec3 source, LivingEntity target, @Nullable BlockPos sourceBlock) {
        double eyes = transmission(level, source, target.getEyePosition(), sourceBlock);
        // A fully clear eye ray already gives the maximum, so the second ray is skipped.
        if (eyes >= 1.0) return 1.0;
        return Math.max(eyes, transmission(level, source, target.getBoundingBox().getCenter(), sourceBlock));
    }

    /**
     * {@code [0,1]}: the surviving share of the source's emitted intensity. Clear air yields 1, each
     * shielding block multiplies in its tier's factor, and a share below {@link #BLOCKED} yields 0.
     * The ray is limited to {@link #MAX_STEPS} blocks from the target. The source's own block never
     * filters its own output.
     */
    public static double transmission(Level level, Vec3 source, Vec3 target, @Nullable BlockPos sourceBlock) {
        Vec3 from = source;
        double length = target.distanceTo(source);
        // Far sources are moved onto the same line: at 96 blocks away the start becomes the point
        // 48 blocks from the target.
        if (length > MAX_STEPS) from = target.add(source.subtract(target).scale(MAX_STEPS / length));
        double[] share = {1.0};
        BlockGetter.traverseBlocks(from, target, share, (s, pos) -> {
            // The source's own block is skipped so a shielding source does not attenuate itself.
            if (sourceBlock != null && pos.equals(sourceBlock)) return null;
            // Unloaded chunks are never loaded by the ray; they count as transparent.
            if (!level.hasChunkAt(pos)) return null;
            BlockState state = level.getBlockState(pos);
            // Factors multiply: two strong blocks leave 0.01 and one weak block leaves 0.5 of the
            // share.
            if (state.is(STRONG)) s[0] *= STRONG_FACTOR;
            else if (state.is(WEAK)) s[0] *= WEAK_FACTOR;
            // Returning TRUE ends the traversal; returning null continues to the next block.
            return s[0] < BLOCKED ? Boolean.TRUE : null; // stop once blocked: the rest cannot matter
        }, s -> Boolean.FALSE);
        // A share under 0.05 reports 0 so callers can compare against zero for blocked paths.
        return share[0] < BLOCKED ? 0 : share[0];
    }

    /** A block's cell centre. */
    public static Vec3 centre(BlockPos pos) {
        return Vec3.atCenterOf(pos);
    }
}
