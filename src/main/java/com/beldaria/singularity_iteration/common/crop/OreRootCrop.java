/*
 * Base for crops with four growth stages whose last step depends on a root block directly beneath
 * the planter. Subclasses pass in an id, traits, stats and two suppliers: one for the single
 * harvested item and one for the accepted root blocks, both resolved on each use. canGrow lets
 * stages 0 to 2 advance freely, while stage 3 needs any listed root block below. Harvest at stage
 * 4 yields one product and sets the crop back to stage 2.
 */
package com.beldaria.singularity_iteration.common.crop;

import com.beldaria.singularity_iteration.core.api.crop.IPlanter;
import com.beldaria.singularity_iteration.core.api.crop.PlantStats;
import com.beldaria.singularity_iteration.core.prefab.crop.Ic2PlantType;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Metal-root crop: grows freely until the stage before maturity, and the
 * final step only happens over one of its root blocks beneath the station.
 */
public abstract class OreRootCrop extends Ic2PlantType {
    private final String id;
    private final String[] traits;
    private final PlantStats stats;
    private final Supplier<Item> product;
    /**
     * Read on every canGrow call and every rootBlocks call; the array is never cached here.
     */
    private final Supplier<Block[]> roots;

    protected OreRootCrop(String id, String[] traits, PlantStats stats,
                          Supplier<Item> product, Supplier<Block[]> roots) {
        this.id = id;
        this.traits = traits;
        this.stats = stats;
        this.product = product;
        this.roots = roots;
    }

    @Override public String getTypeId() { return id; }
    @Override public String getModId() { return "mio_icif"; }
    @Override public String getFoundBy() { return "Notch"; }
    @Override public String[] getTraits() { return traits; }
    @Override public PlantStats getStats() { return stats; }
    @Override public int getMaxGrowthStage() { return 4; }
    @Override public int getHarvestStage() { return 4; }
    @Override public int getStageAfterHarvest() { return 2; }
    @Override public int getRootDepth(IPlanter planter) { return 5; }

    @Override
    public boolean canGrow(IPlanter planter) {
        int stage = planter.getGrowthStage();
        // Stage 4 or higher never grows further.
        if (stage >= getMaxGrowthStage()) {
            return false;
        }
        // Pre-final stages grow freely; the final step needs a root block below.
        if (stage < getMaxGrowthStage() - 1) {
            return true;
        }
        // At stage 3 one matching root block is enough; an empty array keeps the crop stuck at
        // stage 3.
        for (Block root : roots.get()) {
            if (planter.isBlockBelow(root)) {
                return true;
            }
        }
        return false;
    }

    /** Copy of the root blocks this crop needs below it for its final step. */
    public Block[] rootBlocks() {
        // Cloning keeps callers from altering the array the supplier returns.
        return roots.get().clone();
    }

    @Override
    public int getGrowthTime(IPlanter planter) {
        // Stage 3, the root-gated step, takes 2000; every other stage takes 800.
        return planter.getGrowthStage() == 3 ? 2000 : 800;
    }

    @Override
    public double dropGainChance() {
        // Halves whatever chance the parent class gives.
        return super.dropGainChance() / 2.0;
    }

    @Override
    public ItemStack[] getHarvest(IPlanter planter) {
        return new ItemStack[]{new ItemStack(product.get())};
    }

    @Override
    public String getTexture(int stage) {
        // The stage is clamped into 1..4, so id ferru at stage 0 maps to
        // mio_icif:block/crop/ferru_1.
        return "mio_icif:block/crop/" + id + "_" + Math.clamp(stage, 1, getMaxGrowthStage());
    }
}
