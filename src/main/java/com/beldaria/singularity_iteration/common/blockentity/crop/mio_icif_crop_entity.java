/*
 * Block entity behind crop sticks: on the server it counts ticks and runs one cycle every
 * CropGrowthMath.CYCLE_TICKS ticks. A cycle first measures the environment, then crosses the
 * neighbours (hybrid base), may catch a weed (plain empty sticks) or grows the plant, and at the
 * end uses up one unit each of water, nutrients and weed control. Water is held twice: pipe fills
 * through waterTank write the water field, while a cycle and loading rewrite the tank from the
 * field. Planting, reset, bone meal and harvest come from outside, and the IPlanter getters let
 * plant types read the state. Saved data names the plant by its mod id and type id.
 */
package com.beldaria.singularity_iteration.common.blockentity.crop;

import com.beldaria.singularity_iteration.common.crop.mio_icif_crops;
import com.beldaria.singularity_iteration.common.item.crop.CropSeedItem;
import com.beldaria.singularity_iteration.common.item.normal.mio_icif_normal;
import com.beldaria.singularity_iteration.common.registry.mio_icif_block_entities;
import com.beldaria.singularity_iteration.core.api.crop.IPlanter;
import com.beldaria.singularity_iteration.core.api.crop.PlantType;
import com.beldaria.singularity_iteration.core.prefab.crop.Ic2PlantType;
import com.beldaria.singularity_iteration.core.runtime.crop.CropGrowthMath;
import com.beldaria.singularity_iteration.core.runtime.crop.PlantHybridization;
import com.beldaria.singularity_iteration.core.runtime.crop.PlantRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * Crop sticks: the plant growing on them with its traits, stage and growth points, the water, nutrients and
 * weed control they store, and the environment they measured last. Every {@link CropGrowthMath#CYCLE_TICKS}
 * ticks the environment is measured and the plant grows by the growth formulas; empty sticks catch weeds, and
 * crossing sticks breed their neighbours.
 */
public class mio_icif_crop_entity extends BlockEntity implements IPlanter {
    /** Most water and nutrients the sticks store. */
    public static final int MAX_WATER = 200, MAX_NUTRIENTS = 100;
    /** Nutrients one bone meal gives. */
    public static final int BONE_MEAL_NUTRIENTS = 90;
    /** An empty stick without weed control catches a weed once in this many cycles on average. */
    public static final int WEED_ODDS = 20;

    /**
     * Null means empty sticks; reset leaves stage 0 and plant() starts at stage 1.
     */
    private PlantType plant;
    /**
     * scanLevel is carried onto every seed bag that makeSeeds produces.
     */
    private int growth, gain, resistance, scanLevel;
    private int stage, progress;
    private boolean hybridBase;
    private int water, nutrients, weedControl;
    /**
     * Last measured environment: it is not saved, so it reads 0 after loading until the first
     * cycle runs.
     */
    private int humidity, soilNutrients, airQuality;
    /**
     * Not saved, so after a reload the cycle phase starts counting again from zero.
     */
    private int ticks;

    /** Water arrives through this tank (pipes, the ejector); it holds what {@link #water} says. */
    private final FluidTank waterTank = new FluidTank(MAX_WATER, f -> f.getFluid().isSame(Fluids.WATER)) {
        @Override
        protected void onContentsChanged() {
            // Keeps the water field matching the tank when pipes or the ejector fill or drain it.
            water = getFluidAmount();
            setChanged();
        }
    };

    public mio_icif_crop_entity(BlockPos pos, BlockState state) {
        super(mio_icif_block_entities.CROP_ENTITY_TYPE.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, mio_icif_crop_entity crop) {
        // The counter increases before the modulo is taken, so the first cycle runs on tick
        // CYCLE_TICKS; the client neither counts nor grows.
        if (level.isClientSide || ++crop.ticks % CropGrowthMath.CYCLE_TICKS != 0) return;
        crop.cycle(level.random);
    }

    private void cycle(RandomSource random) {
        // Measuring comes first so that canGrow, grow and the growth formulas use this cycle's
        // environment.
        measure();
        if (plant == null) {
            // Hybrid-base sticks only try to cross and never catch weeds, whatever their weed
            // control.
            if (hybridBase) cross(random);
            else if (weedControl <= 0 && random.nextInt(WEED_ODDS) == 0) {
                // Weeds appear in about 1 of 20 cycles, with random traits from 0 to 9 each and
                // scan level 0.
                plant(mio_icif_crops.WEED, random.nextInt(10), random.nextInt(10), random.nextInt(10), 0);
            }
        } else if (plant.canGrow(this)) {
            grow(random);
        }
        // Supplies drain every cycle, empty sticks included, and never go below zero.
        water = Math.max(0, water - 1);
        waterTank.setFluid(water == 0 ? FluidStack.EMPTY : new FluidStack(Fluids.WATER, water));
        nutrients = Math.max(0, nutrients - 1);
        weedControl = Math.max(0, weedControl - 1);
        setChanged();
    }

    /** Humidity, soil nutrients and air quality, from the biome, the blocks around and what is stored. */
    private void measure() {
        BlockPos pos = getBlockPos();
        Biome.ClimateSettings climate = level.getBiome(pos).value().getModifiedClimateSettings();
        BlockState below = level.getBlockState(pos.below());
        // Only fully moistened farmland (moisture 7) counts as wet.
        boolean wet = below.getBlock() instanceof FarmBlock && below.getValue(FarmBlock.MOISTURE) == 7;
        humidity = CropGrowthMath.humidity(CropGrowthMath.biomeHumidity(climate.downfall(), climate.temperature()), wet, water);
        int dirt = 0;
        // Counts dirt in the column from two blocks below the sticks and stops at the first other
        // block or at MAX_DIRT_BONUS; with dirt at y-2 and y-3 and stone at y-4, dirt is 2 if the
        // cap allows it.
        for (int i = 2; i < 2 + CropGrowthMath.MAX_DIRT_BONUS && level.getBlockState(pos.below(i)).is(Blocks.DIRT); i++) dirt++;
        // No biome gives a nutrient bonus in this slice.
        soilNutrients = CropGrowthMath.soilNutrients(0, dirt, nutrients);
        // The 3×3 layer includes the sticks themselves, which are not air, so fresh reaches at
        // most 8; if two neighbours are solid, fresh is 6.
        int fresh = 9;
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                if (!level.getBlockState(pos.offset(x, 0, z)).isAir()) fresh--;
            }
        }
        airQuality = CropGrowthMath.airQuality(pos.getY(), fresh, level.canSeeSky(pos.above()));
    }

    /** One cycle's growth: the quality the environment gives against what the plant and its traits need. */
    private void grow(RandomSource random) {
        // required depends on the plant's level and all three traits, so stronger traits ask more
        // of the environment.
        int required = CropGrowthMath.requiredQuality(plant.getStats().getLevel(), growth, gain, resistance);
        int quality = plant.weightInfluences(this, humidity, soilNutrients, airQuality) * 5;
        // Tended sticks, that is sticks holding water, nutrients and weed control, get their
        // quality adjusted against required by tendedQuality.
        if (isTended()) quality = CropGrowthMath.tendedQuality(quality, required);
        // The penalty for falling short is weighed against resistance and a roll from 0 to 31; if
        // the plant dies, the sticks are emptied and gain no progress.
        if (CropGrowthMath.dies(CropGrowthMath.penalty(required, quality), resistance, random.nextInt(32))) {
            reset();
            return;
        }
        // The base roll is 3–9 plus the growth trait (8–14 at growth 5), then scaled by how
        // quality compares with required.
        progress += CropGrowthMath.growthPoints(3 + random.nextInt(7) + growth, required, quality);
        // At most one stage is gained per cycle, and points above the growth time are lost because
        // progress restarts at 0.
        if (progress >= plant.getGrowthTime(this)) {
            progress = 0;
            stage++;
        }
    }

    /**
     * A crossing: ripe neighbours take part by their growth and resistance; from two on, a plant is picked by its
     * ratio to them and its traits inherited from theirs.
     */
    private void cross(RandomSource random) {
        // A neighbour takes part only if it is a non-weed plant at stage 3 or higher and its
        // participation base beats a roll from 0 to 19.
        List<mio_icif_crop_entity> parents = new ArrayList<>();
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (level.getBlockEntity(getBlockPos().relative(d)) instanceof mio_icif_crop_entity n && n.plant != null
                    && !n.plant.isWeed(n) && n.stage >= 3
                    && CropGrowthMath.participationBase(n.growth, n.resistance) >= random.nextInt(20)) {
                parents.add(n);
            }
        }
        // With fewer than two parents the sticks stay a hybrid base and try again next cycle.
        if (parents.size() < 2) return;
        List<PlantType> plants = new ArrayList<>();
        List<Integer> weights = new ArrayList<>();
        int total = 0;
        // A candidate's weight is the sum of its ratio to each parent; weeds and candidates with
        // weight 0 or less are skipped.
        for (PlantType candidate : PlantRegistry.instance.getAllPlants()) {
            if (candidate.isWeed(this)) continue;
            int w = 0;
            for (mio_icif_crop_entity p : parents) w += PlantHybridization.calculateRatio(candidate, p.plant);
            if (w <= 0) continue;
            plants.add(candidate);
            weights.add(w);
            total += w;
        }
        if (total == 0) return;
        // Weighted pick: weights [3, 5] give total 8; a roll of 6 passes the first entry (6 − 3 =
        // 3) and stops at the second, since 3 < 5. The roll is below the total, so the loop always
        // stops inside the list.
        int roll = random.nextInt(total);
        int i = 0;
        while (roll >= weights.get(i)) roll -= weights.get(i++);
        int g = 0, ga = 0, r = 0;
        for (mio_icif_crop_entity p : parents) {
            g += p.growth;
            ga += p.gain;
            r += p.resistance;
        }
        int n = parents.size();
        // Crossing ends the hybrid base; each trait comes from the parents' sum, their count and a
        // random offset from 0 to 2n.
        hybridBase = false;
        plant(plants.get(i), CropGrowthMath.inherit(g, n, random.nextInt(1 + 2 * n)),
                CropGrowthMath.inherit(ga, n, random.nextInt(1 + 2 * n)), CropGrowthMath.inherit(r, n, random.nextInt(1 + 2 * n)), 0);
    }

    /** Sets a plant on the sticks at its first stage. */
    public void plant(PlantType plant, int growth, int gain, int resistance, int scanLevel) {
        this.plant = plant;
        this.growth = growth;
        this.gain = gain;
        this.resistance = resistance;
        this.scanLevel = scanLevel;
        this.stage = 1;
        this.progress = 0;
        setChanged();
    }

    /** Takes the plant off the sticks. */
    public void reset() {
        plant(null, 0, 0, 0, 0);
        // plant(null, ...) sets stage to 1, so it is put back to 0 here; traits and scan level are
        // cleared as well.
        stage = 0;
    }

    public void setHybridBase(boolean hybridBase) {
        this.hybridBase = hybridBase;
        setChanged();
    }

    /** Bone meal: nutrients up to {@link #MAX_NUTRIENTS}; false when full. */
    public boolean fertilize() {
        // Returns false only when already full; otherwise tops up to the cap, so 50 becomes 100
        // and not 140.
        if (nutrients >= MAX_NUTRIENTS) return false;
        nutrients = Math.min(MAX_NUTRIENTS, nutrients + BONE_MEAL_NUTRIENTS);
        setChanged();
        return true;
    }

    public FluidTank getWaterTank() {
        return waterTank;
    }

    /** A seed bag of the plant with the given traits, scanned as far as the planted seed was. */
    public ItemStack makeSeeds(PlantType plant, int count, int growth, int gain, int resistance) {
        ItemStack seeds = CropSeedItem.createSeedStack(mio_icif_normal.CROP_SEED.get(), plant.getModId(), plant.getTypeId(),
                growth, gain, resistance);
        CropSeedItem.setScanLevel(seeds, scanLevel);
        seeds.setCount(count);
        return seeds;
    }

    @Override
    public Collection<ItemStack> doHarvest() {
        List<ItemStack> out = new ArrayList<>();
        // Plants that are not harvestable now, or not Ic2PlantType, give an empty list and leave
        // stage and progress unchanged.
        if (plant == null || !plant.isHarvestable(this) || !(plant instanceof Ic2PlantType type)) return out;
        RandomSource random = level.random;
        // Each point of gain raises the chance by 3 %: with a base of 1 and gain 10, chance ≈
        // 1.344.
        double chance = type.dropGainChance() * Math.pow(1.03, gain);
        // Drops follow a normal draw with mean chance and spread 0.6827·chance, rounded and
        // floored at 0; a draw of 0 with chance 1.344 gives 1 drop.
        int drops = (int) Math.max(0, Math.round(random.nextGaussian() * chance * 0.6827 + chance));
        for (int i = 0; i < drops; i++) {
            for (ItemStack stack : type.getHarvest(this)) out.add(stack.copy());
        }
        // Every harvest that gets this far also returns one seed bag with the current traits.
        out.add(makeSeeds(plant, 1, growth, gain, resistance));
        stage = type.getStageAfterHarvest();
        progress = 0;
        setChanged();
        return out;
    }

    @Override
    public boolean isBlockBelow(Block block) {
        // Plants other than Ic2PlantType look only at the block directly below.
        int depth = plant instanceof Ic2PlantType type ? type.getRootDepth(this) : 1;
        for (int i = 1; i <= depth; i++) {
            if (level.getBlockState(getBlockPos().below(i)).is(block)) return true;
        }
        return false;
    }

    @Override public PlantType getPlant() { return plant; }
    @Override public boolean isHybridBase() { return hybridBase; }
    /** Kept: stocked with water, nutrients and weed control at once. */
    @Override public boolean isTended() { return water > 0 && nutrients > 0 && weedControl > 0; }
    @Override public int getHumidity() { return humidity; }
    @Override public int getSoilNutrients() { return soilNutrients; }
    @Override public int getAirQuality() { return airQuality; }
    /**
     * Light reads 0 while the entity has no level.
     */
    @Override public int getLightLevel() { return level == null ? 0 : level.getMaxLocalRawBrightness(getBlockPos()); }
    @Override public int getWater() { return water; }
    @Override public int getNutrients() { return nutrients; }
    @Override public int getWeedControl() { return weedControl; }
    @Override public int getGrowthStage() { return stage; }
    @Override public int getGrowthSpeed() { return growth; }
    @Override public int getYield() { return gain; }
    @Override public int getResilience() { return resistance; }
    @Override public int getProgress() { return progress; }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (plant != null) {
            tag.putString("PlantMod", plant.getModId());
            tag.putString("PlantId", plant.getTypeId());
        }
        // Traits and supplies are stored as fixed-order arrays; loading reads them back by the
        // same positions.
        tag.putIntArray("Traits", new int[]{growth, gain, resistance, scanLevel});
        tag.putInt("Stage", stage);
        tag.putInt("Progress", progress);
        tag.putBoolean("Hybrid", hybridBase);
        tag.putIntArray("Storage", new int[]{water, nutrients, weedControl});
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        plant = PlantRegistry.instance.getPlant(tag.getString("PlantMod"), tag.getString("PlantId"));
        int[] traits = tag.getIntArray("Traits");
        // getIntArray gives an empty array when the key is missing, so the length checks keep the
        // current values in that case.
        if (traits.length == 4) {
            growth = traits[0];
            gain = traits[1];
            resistance = traits[2];
            scanLevel = traits[3];
        }
        stage = tag.getInt("Stage");
        progress = tag.getInt("Progress");
        hybridBase = tag.getBoolean("Hybrid");
        int[] storage = tag.getIntArray("Storage");
        if (storage.length == 3) {
            water = storage[0];
            nutrients = storage[1];
            weedControl = storage[2];
            // The tank is rebuilt from the loaded water field, so both agree after loading.
            waterTank.setFluid(water == 0 ? FluidStack.EMPTY : new FluidStack(Fluids.WATER, water));
        }
    }
}
