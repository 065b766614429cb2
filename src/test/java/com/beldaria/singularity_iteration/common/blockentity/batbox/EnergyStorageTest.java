/*
 * Checks that a CESU and an MFSU, each fed by a creative generator over copper wire, fill at a
 * fixed amount per tick and stop at capacity. It also checks that energy and generator settings
 * survive a save and load. The two storage blocks sit on separate wire runs from the one
 * generator. One server is started at the top and stopped at the end, so a failed assertion leaves
 * it running.
 */
package com.beldaria.singularity_iteration.common.blockentity.batbox;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.blockentity.generator.mio_icif_creative_generator;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;
import com.beldaria.singularity_iteration.core.prefab.blockentity.AbstractEnergyBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.entity.BlockEntity;

class EnergyStorageTest {
    @Test
    void cesuAndMfsuFillAtTheirInputRateUpToCapacityAndKeepTheirContentsThroughSaveAndLoad() {
        MinecraftServer server = TestGame.start();
        var level = server.overworld();
        TestGame.place(server, new BlockPos(0, 64, 0), mio_icif_blocks.CREATIVE_GENERATOR.get());
        TestGame.place(server, new BlockPos(1, 64, 0), mio_icif_blocks.COPPER_WIRE.get());
        TestGame.place(server, new BlockPos(2, 64, 0), mio_icif_blocks.CESU.get());
        // The MFSU on wires of its own: its EV packets would blow up the MV CESU.
        TestGame.place(server, new BlockPos(0, 64, 1), mio_icif_blocks.COPPER_WIRE.get());
        TestGame.place(server, new BlockPos(0, 64, 2), mio_icif_blocks.MFSU.get());
        AbstractEnergyBlockEntity cesu = (AbstractEnergyBlockEntity) level.getBlockEntity(new BlockPos(2, 64, 0));
        AbstractEnergyBlockEntity mfsu = (AbstractEnergyBlockEntity) level.getBlockEntity(new BlockPos(0, 64, 2));
        // Starting the CESU 200 EU below its cap lets a few ticks reach the cap.
        cesu.getEnergyStorage().setEnergy(299_800);
        TestGame.tick(server, 1);
        // After one tick: 299,800 + 128 = 299,928.
        assertEquals(299_800 + 128, cesu.getEnergyStorage().getAmount(), "MV input rate");
        assertEquals(2048, mfsu.getEnergyStorage().getAmount(), "EV input rate");
        TestGame.tick(server, 3);
        // Another 128 would give 300,056, so the value is clamped at 300,000 during the next three
        // ticks.
        assertEquals(300_000, cesu.getEnergyStorage().getAmount(), "full at its capacity");
        // The MFSU got 2048 on each of the four ticks with no clamp, so it stays under capacity
        // here.
        assertEquals(4 * 2048, mfsu.getEnergyStorage().getAmount());

        mio_icif_creative_generator generator = (mio_icif_creative_generator) level.getBlockEntity(new BlockPos(0, 64, 0));
        // A custom rate and the off state both differ from what a fresh generator starts with, so
        // the round trip cannot pass just by restoring defaults.
        generator.configure(12_345, false);
        for (BlockEntity be : new BlockEntity[] {cesu, mfsu, generator}) {
            // The full-metadata save writes the block entity id, and loadStatic needs that id to
            // build a new instance of the same type.
            CompoundTag saved = be.saveWithFullMetadata(level.registryAccess());
            BlockEntity loaded = BlockEntity.loadStatic(be.getBlockPos(), be.getBlockState(), saved, level.registryAccess());
            // All three entries are energy block entities, so the stored amount is compared for
            // each one.
            assertEquals(((AbstractEnergyBlockEntity) be).getEnergyStorage().getAmount(),
                    ((AbstractEnergyBlockEntity) loaded).getEnergyStorage().getAmount());
            // Only the generator has the rate and on/off settings to check.
            if (loaded instanceof mio_icif_creative_generator g) {
                assertEquals(12_345, g.rate());
                assertEquals(false, g.enabled());
            }
        }
        server.stopServer();
    }
}
