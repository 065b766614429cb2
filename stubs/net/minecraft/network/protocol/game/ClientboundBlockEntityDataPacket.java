// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: a block entity's position and its update tag.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

public record ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) {
    public static ClientboundBlockEntityDataPacket create(BlockEntity be) {
        // The update tag is built with empty registries, whereas the game passes the level's
        // registry access.
        return new ClientboundBlockEntityDataPacket(be.getBlockPos(), be.getUpdateTag(RegistryAccess.EMPTY));
    }

    public BlockPos getPos() { return pos; }
    public CompoundTag getTag() { return tag; }
}
