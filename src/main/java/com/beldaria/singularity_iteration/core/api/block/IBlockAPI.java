package com.beldaria.singularity_iteration.core.api.block;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Service interface for block-related capabilities: block registry access,
 * machine hull accessors, etc.
 */
public interface IBlockAPI {

    /**
     * Get a block by its registry name.
     *
     * @param id block registry ID
     * @return the block
     */
    Block getBlock(ResourceLocation id);

    /**
     * Get the standard machine hull block (basic tier).
     *
     * @return basic machine hull block
     */
    Block getMachineHullBasic();

    /**
     * Get the advanced machine hull block.
     *
     * @return advanced machine hull block
     */
    Block getMachineHullAdvanced();

    /**
     * Get all registered block IDs.
     *
     * @return collection of block resource locations
     */
    Collection<ResourceLocation> getAllBlockIds();
}
