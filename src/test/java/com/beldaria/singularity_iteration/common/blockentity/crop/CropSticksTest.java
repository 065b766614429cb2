/*
 * Drives crop sticks the way a player would, by right-clicking with seed bags, tools, buckets or a
 * bare hand on a live server. Growth is advanced in whole growth cycles. Each test then reads the
 * crop block entity's stage, stats and resources, and CropDiagnosis's reason for a blocked crop.
 * Dropped items are collected from the world as entities. A new server and player are created
 * before every test and stopped after it, so tests share no world state.
 */
package com.beldaria.singularity_iteration.common.blockentity.crop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.block.environment.fluid.mio_icif_fluids;
import com.beldaria.singularity_iteration.common.crop.CropDiagnosis;
import com.beldaria.singularity_iteration.common.crop.mio_icif_crops;
import com.beldaria.singularity_iteration.common.item.crop.CropSeedItem;
import com.beldaria.singularity_iteration.common.item.normal.mio_icif_normal;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;
import com.beldaria.singularity_iteration.core.runtime.crop.CropGrowthMath;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

class CropSticksTest {
    /**
     * Set per test by start() and released by stop(); the helpers below depend on all three.
     */
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer player;

    @BeforeEach
    void start() {
        server = TestGame.start();
        level = server.overworld();
        player = TestGame.join(server, "Farmer");
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /** Wet farmland with the given blocks below it, and crop sticks the player places on it. */
    private mio_icif_crop_entity sticks(BlockPos pos, Block... below) {
        // Moisture 7 makes the farmland wet. Flag 3 updates neighbours and sends the change to
        // clients.
        level.setBlock(pos.below(), Blocks.FARMLAND.defaultBlockState().setValue(FarmBlock.MOISTURE, 7), 3);
        // Extra blocks go downward from two below the sticks, directly under the farmland, in the
        // order given.
        for (int i = 0; i < below.length; i++) level.setBlock(pos.below(2 + i), below[i].defaultBlockState(), 3);
        // Right-clicking the farmland's top with the stick item places the sticks at pos, so the
        // block entity is read from there.
        use(pos.below(), new ItemStack(mio_icif_blocks.CROP_STICK_ITEM.get()));
        return (mio_icif_crop_entity) level.getBlockEntity(pos);
    }

    /** The player right-clicks the block's top with the stack in the main hand (empty: a bare hand). */
    private ItemStack use(BlockPos pos, ItemStack stack) {
        PlayerActions.hold(player, stack);
        // The hit location is Vec3.ZERO, but the target block and the UP face come from pos and
        // Direction.UP.
        player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.ZERO, Direction.UP, pos, false));
        // The hand is read again after use, so callers see what the action left: an emptied hand,
        // a returned bucket or an unchanged stack.
        return player.getItemInHand(InteractionHand.MAIN_HAND);
    }

    private static ItemStack seeds(String id, int growth, int gain, int resistance) {
        // The last three arguments are the bag's growth, gain and resistance stats.
        return CropSeedItem.createSeedStack(mio_icif_normal.CROP_SEED.get(), "mio_icif", id, growth, gain, resistance);
    }

    private void cycles(int n) {
        // Ticks a whole number of growth cycles, so a stage change lands inside the tested window.
        TestGame.tick(server, n * CropGrowthMath.CYCLE_TICKS);
    }

    private List<ItemStack> takeDrops() {
        List<ItemStack> drops = new ArrayList<>();
        for (var e : level.getEntities()) {
            // Skipping entities already removed keeps a discarded drop from being counted twice.
            if (e instanceof ItemEntity item && !item.isRemoved()) {
                drops.add(item.getItem());
                // Discarding each drop means the next call returns only items dropped since this
                // one.
                item.discard();
            }
        }
        return drops;
    }

    @Test
    void seedsGrowStageByStageInTheLightAndARipeCropIsHarvestedIntoDropsAndSeeds() {
        // The lit crop gets two dirt blocks under its farmland. The dark one gets none, and a
        // stone block three above it shades it.
        BlockPos lit = new BlockPos(0, 64, 0), dark = new BlockPos(8, 64, 0);
        mio_icif_crop_entity crop = sticks(lit, Blocks.DIRT, Blocks.DIRT);
        mio_icif_crop_entity shaded = sticks(dark);
        level.setBlock(dark.offset(0, 3, 0), Blocks.STONE.defaultBlockState(), 3);
        assertTrue(use(lit, seeds("wheat", 1, 1, 1)).isEmpty(), "planting takes the bag");
        use(dark, seeds("wheat", 1, 1, 1));
        assertSame(mio_icif_crops.WHEAT, crop.getPlant());
        assertEquals(1, crop.getGrowthStage());

        List<Integer> stages = new ArrayList<>(List.of(1));
        // The 400-cycle cap ends the loop if growth stalls; the stage list then fails the
        // comparison instead of hanging.
        for (int i = 0; i < 400 && crop.getGrowthStage() < 7; i++) {
            cycles(1);
            // A stage is recorded only when it changes, so a skipped stage would show as a gap in
            // the list.
            if (crop.getGrowthStage() != stages.get(stages.size() - 1)) stages.add(crop.getGrowthStage());
        }
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7), stages, "one stage at a time, up to the last");
        // The formulas' inputs as measured: plains humidity -1, wet farmland +2; two dirt blocks; air 1 + 8/2 + 4.
        assertEquals(1, crop.getHumidity());
        assertEquals(2, crop.getSoilNutrients());
        assertEquals(9, crop.getAirQuality());
        assertEquals(1, shaded.getGrowthStage(), "no light, no growth");
        assertEquals(CropDiagnosis.B_LIGHT_LOW, CropDiagnosis.of(shaded).blocker());

        // Three extra cycles at stage 7 show that a ripe crop does not advance further.
        cycles(3);
        assertEquals(7, crop.getGrowthStage(), "a ripe crop stops");
        // A bare-hand click on a ripe crop harvests it and leaves the hand empty.
        assertTrue(use(lit, ItemStack.EMPTY).isEmpty());
        List<ItemStack> drops = takeDrops();
        assertEquals(2, crop.getGrowthStage(), "back to its stage after harvest");
        // orElseThrow fails the test if the harvest dropped no seed bag.
        ItemStack bag = drops.stream().filter(s -> s.is(mio_icif_normal.CROP_SEED.get())).findFirst().orElseThrow();
        CropSeedItem seed = (CropSeedItem) bag.getItem();
        assertEquals("wheat", seed.cropId(bag));
        assertEquals(1, seed.cropGain(bag));
        // The identity check is valid because bag was taken from this same drops list.
        assertTrue(drops.stream().allMatch(s -> s.is(Items.WHEAT) || s == bag));

        // Breaking the sticks gives them back.
        assertEquals(List.of(mio_icif_blocks.CROP_STICK_ITEM.get()), PlayerActions.breakBlock(player, dark).stream().map(ItemStack::getItem).toList());
    }

    @Test
    void waterAndNutrientsLetMushroomsAndCocoaGrowAndWeedsTakeEmptySticks() {
        BlockPos dry = new BlockPos(0, 64, 0), wet = new BlockPos(4, 64, 0), fed = new BlockPos(8, 64, 0), hungry = new BlockPos(12, 64, 0);
        mio_icif_crop_entity dryMushroom = sticks(dry), wetMushroom = sticks(wet), fedCocoa = sticks(fed), hungryCocoa = sticks(hungry);
        use(dry, seeds("brownMushroom", 1, 1, 1));
        use(wet, seeds("brownMushroom", 1, 1, 1));
        use(fed, seeds("cocoa", 1, 1, 1));
        use(hungry, seeds("cocoa", 1, 1, 1));
        IFluidHandler water = level.getCapability(Capabilities.FluidHandler.BLOCK, wet, Direction.UP);
        // Only 200 of the 500 mB are taken, so 200 is the water the sticks can hold.
        assertEquals(200, water.fill(new FluidStack(net.minecraft.world.level.material.Fluids.WATER, 500), IFluidHandler.FluidAction.EXECUTE));
        // A single bone meal is used up, raising nutrients to 90.
        assertTrue(use(fed, new ItemStack(Items.BONE_MEAL)).isEmpty(), "bone meal feeds the sticks");
        assertEquals(90, fedCocoa.getNutrients());

        cycles(40);
        assertEquals(1, dryMushroom.getGrowthStage());
        assertEquals(CropDiagnosis.B_WATER, CropDiagnosis.of(dryMushroom).blocker());
        assertTrue(wetMushroom.getGrowthStage() > 1, "watered: grows");
        // 200 mB minus 40 cycles of one each leaves 160.
        assertEquals(160, wetMushroom.getWater(), "one water a cycle");
        assertEquals(1, hungryCocoa.getGrowthStage());
        assertEquals(CropDiagnosis.B_NUTRIENTS, CropDiagnosis.of(hungryCocoa).blocker());
        assertTrue(fedCocoa.getProgress() > 0, "fed: grows");
        assertEquals(0, hungryCocoa.getProgress());

        BlockPos empty = new BlockPos(16, 64, 0);
        mio_icif_crop_entity sticks = sticks(empty);
        // Waits up to 200 cycles for a weed to appear on sticks that hold no plant.
        for (int i = 0; i < 200 && sticks.getPlant() == null; i++) cycles(1);
        assertSame(mio_icif_crops.WEED, sticks.getPlant(), "a weed took the empty sticks");
        // Pulling a weed by hand removes it and, as the next line checks, drops nothing.
        use(empty, ItemStack.EMPTY);
        assertNull(sticks.getPlant(), "a bare hand pulls the weed");
        assertTrue(takeDrops().isEmpty());
    }

    @Test
    void aCrossingBaseBreedsItsRipeNeighbours() {
        BlockPos base = new BlockPos(0, 64, 0);
        mio_icif_crop_entity crossing = sticks(base);
        // A second stick item used on sticks already placed makes them a crossing base.
        use(base, new ItemStack(mio_icif_blocks.CROP_STICK_ITEM.get()));
        assertTrue(crossing.isHybridBase());
        for (Direction d : new Direction[] {Direction.EAST, Direction.WEST}) {
            sticks(base.relative(d));
            // Both parents carry growth 20, gain 10 and resistance 4, so the child's inherited
            // growth can be compared with 20.
            use(base.relative(d), seeds("wheat", 20, 10, 4));
        }
        // The loop ends as soon as the base takes a plant, or after 300 cycles.
        for (int i = 0; i < 300 && crossing.getPlant() == null; i++) cycles(1);
        assertSame(mio_icif_crops.WHEAT, crossing.getPlant(), "wheat crossed with wheat gives wheat");
        assertTrue(!crossing.isHybridBase());
        // A range of 18 to 22 allows for spread around the parents' growth of 20.
        assertTrue(crossing.getGrowthSpeed() >= 18 && crossing.getGrowthSpeed() <= 22, "growth inherited: " + crossing.getGrowthSpeed());
    }

    @Test
    void waterWashesACropIntoTwoSeedBagsLavaFizzesAndOtherFluidsDropTheSticks() {
        BlockPos washed = new BlockPos(0, 64, 0), burnt = new BlockPos(4, 64, 0), soaked = new BlockPos(8, 64, 0);
        sticks(washed);
        sticks(burnt);
        sticks(soaked);
        for (BlockPos pos : new BlockPos[] {washed, burnt, soaked}) use(pos, seeds("wheat", 3, 2, 1));

        // Emptying the water bucket onto the sticks puts an empty bucket in the hand and water
        // where the sticks stood.
        assertTrue(use(washed, new ItemStack(Items.WATER_BUCKET)).is(Items.BUCKET));
        assertSame(Blocks.WATER, level.getBlockState(washed).getBlock());
        List<ItemStack> bags = takeDrops();
        // The washed crop becomes exactly two bags, each keeping the planted growth of 3.
        assertEquals(2, bags.size());
        for (ItemStack bag : bags) {
            assertEquals("wheat", ((CropSeedItem) bag.getItem()).cropId(bag));
            assertEquals(3, ((CropSeedItem) bag.getItem()).cropGrowth(bag));
        }

        // Lava replaces the sticks and leaves no drops at all.
        use(burnt, new ItemStack(Items.LAVA_BUCKET));
        assertSame(Blocks.LAVA, level.getBlockState(burnt).getBlock());
        assertTrue(takeDrops().isEmpty());

        // Any other fluid, here biogas, replaces the sticks and drops the stick item.
        use(soaked, new ItemStack(mio_icif_fluids.BIOGAS_BUCKET.get()));
        assertSame(mio_icif_fluids.BIOGAS.get(), level.getBlockState(soaked).getFluidState().getType());
        assertEquals(List.of(mio_icif_blocks.CROP_STICK_ITEM.get()), takeDrops().stream().map(ItemStack::getItem).toList());
    }

    @Test
    void anOreRootCropRipensOnlyOverItsRoot() {
        BlockPos rooted = new BlockPos(0, 64, 0), bare = new BlockPos(4, 64, 0);
        // Both columns have three dirt blocks under the farmland; only the fourth block differs,
        // iron ore or stone.
        mio_icif_crop_entity withRoot = sticks(rooted, Blocks.DIRT, Blocks.DIRT, Blocks.DIRT, Blocks.IRON_ORE);
        mio_icif_crop_entity without = sticks(bare, Blocks.DIRT, Blocks.DIRT, Blocks.DIRT, Blocks.STONE);
        for (BlockPos pos : new BlockPos[] {rooted, bare}) {
            // Growth 31 and bone meal make the ferru crop grow quickly enough for the loop below.
            use(pos, seeds("ferru", 31, 1, 1));
            use(pos, new ItemStack(Items.BONE_MEAL));
        }
        // Each cycle both crops are refilled with 200 mB of water first, so water never becomes
        // their blocker.
        for (int i = 0; i < 200 && withRoot.getGrowthStage() < 4; i++) {
            for (BlockPos pos : new BlockPos[] {rooted, bare}) {
                level.getCapability(Capabilities.FluidHandler.BLOCK, pos, Direction.UP)
                        .fill(new FluidStack(net.minecraft.world.level.material.Fluids.WATER, 200), IFluidHandler.FluidAction.EXECUTE);
            }
            cycles(1);
        }
        assertEquals(4, withRoot.getGrowthStage());
        // The crop without its ore reaches stage 3 and stays there.
        assertEquals(3, without.getGrowthStage(), "stops before its last stage");
        CropDiagnosis.Snapshot snapshot = CropDiagnosis.of(without);
        assertEquals(CropDiagnosis.B_ROOT, snapshot.blocker());
        // The diagnosis detail names the missing root block by its description id.
        assertEquals(Blocks.IRON_ORE.getDescriptionId(), snapshot.detail());
        use(rooted, ItemStack.EMPTY);
        // Harvesting the rooted crop by hand drops a ferru bag and, as checked next, resets it to
        // stage 2.
        assertTrue(takeDrops().stream().anyMatch(s -> s.getItem() instanceof CropSeedItem bag && bag.cropId(s).equals("ferru")));
        assertEquals(2, withRoot.getGrowthStage());
    }
}
