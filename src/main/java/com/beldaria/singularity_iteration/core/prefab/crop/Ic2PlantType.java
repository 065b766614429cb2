package com.beldaria.singularity_iteration.core.prefab.crop;

import com.beldaria.singularity_iteration.core.api.crop.IPlanter;
import com.beldaria.singularity_iteration.core.api.crop.PlantType;

import net.minecraft.world.item.ItemStack;

/**
 * The usual plant on crop sticks: it grows one stage per {@link #getGrowthTime} growth points while its stage is
 * below the maximum, weighs humidity, nutrients and air equally, and is harvested from its harvest stage back to
 * {@link #getStageAfterHarvest}.
 */
public abstract class Ic2PlantType extends PlantType {
    /** Who found the plant, shown with its description. */
    public abstract String getFoundBy();

    public int getStageAfterHarvest() {
        // Harvesting sets the plant back to stage 1.
        return 1;
    }

    /** How many blocks below the planter count for {@link IPlanter#isBlockBelow}. */
    public int getRootDepth(IPlanter planter) {
        return 1;
    }

    @Override
    public boolean canGrow(IPlanter planter) {
        // Growth stops once the stage reaches getMaxGrowthStage.
        return planter.getGrowthStage() < getMaxGrowthStage();
    }

    @Override
    public int getGrowthTime(IPlanter planter) {
        // Scales with the stats level: level 3 needs 600 growth points per stage.
        return getStats().getLevel() * 200;
    }

    @Override
    public int weightInfluences(IPlanter planter, int humidity, int nutrients, int air) {
        // Each factor counts alike; for example, 5 + 3 + 2 = 10.
        return humidity + nutrients + air;
    }

    @Override
    public boolean isHarvestable(IPlanter planter) {
        // Harvestable at or past the harvest stage.
        return planter.getGrowthStage() >= getHarvestStage();
    }

    /** Mean number of harvests a ripe plant drops before its gain is counted; higher tiers drop less. */
    public double dropGainChance() {
        // 0.95 to the power of the level: 1.0 at level 0, about 0.77 at level 5.
        return Math.pow(0.95, getStats().getLevel());
    }

    /** One harvest's drops. */
    public abstract ItemStack[] getHarvest(IPlanter planter);

    public String getTexture(int stage) {
        // For example, stage 3 gives "<modId>:block/crop/<typeId>_3".
        return getModId() + ":block/crop/" + getTypeId() + "_" + stage;
    }
}
