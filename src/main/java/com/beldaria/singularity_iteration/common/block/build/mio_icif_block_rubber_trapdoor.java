/*
 * Rubber trapdoor built on vanilla trapdoor behaviour, with a chosen or default oak block set
 * type.
 */
package com.beldaria.singularity_iteration.common.block.build;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.MapColor;

public class mio_icif_block_rubber_trapdoor extends TrapDoorBlock {
    /**
     * The block set type decides open and close sounds and whether hand interaction works.
     */
    public mio_icif_block_rubber_trapdoor(Properties properties, BlockSetType blockSetType) {
        super(blockSetType,properties);
    }

    /**
     * Oak-style defaults: non-occluding, so light passes, and no mob may spawn on it.
     */
    public mio_icif_block_rubber_trapdoor() {
        super(BlockSetType.OAK,BlockBehaviour.Properties.of()
                .mapColor(MapColor.WOOD)
                .strength(3.0F)
                .sound(SoundType.WOOD)
                .noOcclusion()
                .isValidSpawn((state, level, pos, entityType) -> false)
                .ignitedByLava());
    }
}
