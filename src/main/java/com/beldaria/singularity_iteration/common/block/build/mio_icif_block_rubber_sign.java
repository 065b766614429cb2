/*
 * Standing sign made of a rubber wood type that uses oak's block set.
 */
package com.beldaria.singularity_iteration.common.block.build;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.MapColor;

public class mio_icif_block_rubber_sign extends StandingSignBlock {
    /**
     * Registered in a static initializer, so the wood type exists once the class loads, before any
     * constructor runs.
     */
    public static final WoodType RUBBER_WOOD_TYPE = WoodType.register(
            new WoodType("mio_icif:rubber", BlockSetType.OAK)
    );

    public mio_icif_block_rubber_sign(Properties properties) {
        super(RUBBER_WOOD_TYPE, properties);
    }

    /**
     * Default properties: wood colour and sound, no collision, forced solid, and it can be set
     * alight by lava.
     */
    public mio_icif_block_rubber_sign() {
        super(RUBBER_WOOD_TYPE,BlockBehaviour.Properties.of()
                .mapColor(MapColor.WOOD)
                .strength(1.0F)
                .sound(SoundType.WOOD)
                .ignitedByLava()
                .noCollission()
                .forceSolidOn());
    }
}
