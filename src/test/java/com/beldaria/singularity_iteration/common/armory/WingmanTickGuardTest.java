/*
 * Checks that an entity tagged as owned by a wingman, whose tick throws, is removed by the guard
 * while the level and the wingman keep running. An anonymous Creeper subclass throws on every
 * tick. After two server ticks it must be gone and the owner must still have a wingman listed.
 */
package com.beldaria.singularity_iteration.common.armory;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.ItemStack;

class WingmanTickGuardTest {
    @Test
    void anEntityAWingmanOwnsThatThrowsInItsTickIsRemovedAndTheLevelGoesOn() {
        MinecraftServer server = TestGame.start();
        ServerPlayer owner = TestGame.join(server, "Pilot");
        mio_icif_armory armory = ArmoryTestSupport.armory(owner, new BlockPos(0, 64, 0), 1_000_000L);
        ArmoryTestSupport.fillSet(armory, 0, ItemStack.EMPTY);
        WingmanService.deploy(owner, armory, 0, WingmanMode.ESCORT);
        Creeper faulty = new Creeper(new EntityType<>("minecraft:creeper"), owner.serverLevel()) {
            @Override
            public void tick() {
                throw new IllegalStateException("broken tick");
            }
        };
        // The OWNED_TAG is the only link between this creeper and the wingman system; it is never
        // handed to a wingman.
        faulty.addTag(WingmanTickGuard.OWNED_TAG);
        faulty.setPos(5, 64, 5);
        owner.serverLevel().addFreshEntity(faulty);
        // Two ticks give the throwing tick a chance to run and the guard a chance to act.
        TestGame.tick(server, 2);
        assertTrue(faulty.isRemoved(), "the guard removed it");
        assertFalse(WingmanService.of(owner).isEmpty(), "the wingman flies on");
        server.stopServer();
    }
}
