package com.beldaria.singularity_iteration.common.blockentity.producer;

import com.beldaria.singularity_iteration.common.blockentity.generator.mio_icif_nuclear_reactor_generator;
import com.beldaria.singularity_iteration.common.blockentity.reactor.mio_icif_reactor_chamber;
import com.beldaria.singularity_iteration.core.runtime.energy.IndependentSiEnergy;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jetbrains.annotations.Nullable;

/**
 * Which of an injector's faces touch a reactor and must accept no connection.
 */
final class ReactorInjectorFaces {

    private ReactorInjectorFaces() {
    }

    /**
     * Whether the side touches a reactor, read through the chunk source so
     * only already loaded chunks are looked at.
     */
    static boolean closed(BlockEntity injector, @Nullable Direction side) {
        // A null side means the query is not for a particular face, and that is never treated as
        // closed.
        if (side == null) {
            return false;
        }
        Level level = injector.getLevel();
        if (level == null) {
            return false;
        }
        BlockPos at = injector.getBlockPos().relative(side);
        // Chunk coordinates are block coordinates shifted right by 4, since chunks are 16 blocks
        // wide.
        LevelChunk chunk = level.getChunkSource().getChunkNow(at.getX() >> 4, at.getZ() >> 4);
        // A chunk that is not loaded counts as open rather than being loaded to check it.
        if (chunk == null) {
            return false;
        }
        // CHECK avoids creating a block entity just to answer the query.
        BlockEntity be = chunk.getBlockEntity(at, LevelChunk.EntityCreationType.CHECK);
        if (be instanceof mio_icif_nuclear_reactor_generator || be instanceof mio_icif_reactor_chamber) {
            return true;
        }
        // When no block entity is present, the block's registry id still marks the face closed.
        return isReactorBlock(chunk.getBlockState(at));
    }

    /**
     * Reactor blocks and the nuclear reactor generator, matched by registry id.
     */
    static boolean isReactorBlock(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return "mio_icif".equals(id.getNamespace())
                && (id.getPath().startsWith("reactor/block_reactor_")
                || id.getPath().equals("generator/block_nuclear_reactor_generator"));
    }

    /**
     * Bitmask of the closed faces, bit index = {@link Direction#ordinal()}.
     */
    static int closedMask(BlockEntity injector) {
        int mask = 0;
        for (Direction side : Direction.values()) {
            if (closed(injector, side)) {
                // Six directions give a mask from 0 to 63, so it can never be negative and can
                // never equal the -1 "unscanned" marker.
                mask |= 1 << side.ordinal();
            }
        }
        return mask;
    }

    /**
     * Re-read the faces and notify the energy layer if they changed.
     */
    static int refresh(BlockEntity injector, int lastMask) {
        int mask = closedMask(injector);
        if (mask != lastMask) {
            IndependentSiEnergy.changed(injector);
        }
        return mask;
    }
}
