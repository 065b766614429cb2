/*
 * Checks that the EnderIO farming station works with this mod's crop sticks. The station must
 * refuse a seed bag of an unknown plant and plant a known one using one seed. It must leave a
 * growing crop alone and then harvest the ripe crop into its output, with the replanting bag
 * keeping its growth stat.
 */
package com.beldaria.singularity_iteration.common.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.blockentity.crop.mio_icif_crop_entity;
import com.beldaria.singularity_iteration.common.crop.mio_icif_crops;
import com.beldaria.singularity_iteration.common.item.crop.CropSeedItem;
import com.beldaria.singularity_iteration.common.item.normal.mio_icif_normal;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;
import com.beldaria.singularity_iteration.core.runtime.crop.CropGrowthMath;
import com.enderio.enderio.api.farm.FarmInteraction;
import com.enderio.enderio.api.farm.FarmingStationBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

class EnderIOFarmIntegrationTest {
    @Test
    void theFarmingStationPlantsASeedBagOnCropSticksAndHarvestsTheRipeCrop() {
        MinecraftServer server = TestGame.start();
        ServerLevel level = server.overworld();
        BlockPos soil = new BlockPos(0, 63, 0), stick = soil.above();
        level.setBlock(soil, Blocks.FARMLAND.defaultBlockState(), 3);
        TestGame.place(server, stick, mio_icif_blocks.CROP_STICK.get());
        mio_icif_crop_entity crop = (mio_icif_crop_entity) level.getBlockEntity(stick);
        // The station is built in code and set into the level at (3, 64, 0) on a stone state, not
        // placed as a block.
        FarmingStationBlockEntity station = new FarmingStationBlockEntity(new BlockPos(3, 64, 0), Blocks.STONE.defaultBlockState());
        level.setBlockEntity(station);

        station.seeds = CropSeedItem.createSeedStack(mio_icif_normal.CROP_SEED.get(), "mio_icif", "nothing", 1, 1, 1);
        assertEquals(FarmInteraction.IGNORED, station.farm(soil), "a bag of an unknown plant is not planted");
        // The bag's growth of 12 is checked again on the harvested bag at the end.
        station.seeds = CropSeedItem.createSeedStack(mio_icif_normal.CROP_SEED.get(), "mio_icif", "wheat", 12, 3, 1);
        // Two in the stack let the test see that planting uses exactly one.
        station.seeds.setCount(2);
        assertEquals(FarmInteraction.FINISHED, station.farm(soil));
        assertSame(mio_icif_crops.WHEAT, crop.getPlant());
        assertEquals(1, station.seeds.getCount());
        assertEquals(FarmInteraction.IGNORED, station.farm(soil), "planted and not ripe: nothing to do");

        // The test ticks in whole growth cycles until stage 7. The cap of 300 cycles means a crop
        // that never ripens fails the stage check instead of looping forever.
        for (int i = 0; i < 300 && crop.getGrowthStage() < 7; i++) TestGame.tick(server, CropGrowthMath.CYCLE_TICKS);
        assertEquals(7, crop.getGrowthStage());
        assertEquals(FarmInteraction.FINISHED, station.farm(soil));
        // Harvesting leaves the crop on its stick at stage 2 rather than removing it.
        assertEquals(2, crop.getGrowthStage());
        assertTrue(station.output.stream().anyMatch(s -> s.getItem() instanceof CropSeedItem bag && bag.cropGrowth(s) == 12));
        // No item entity in the level means every drop went to the station's output.
        assertTrue(level.getEntities().stream().noneMatch(ItemEntity.class::isInstance), "the station took every drop");
        server.stopServer();
    }
}
