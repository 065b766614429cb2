/*
 * Tests an offensive wingman's fighting with two kinds of weapon, each in its own fresh server.
 * Both tests fill armory set 0 with the weapon, deploy in offensive mode, spawn a creeper some
 * blocks from the owner and run the server for 200 ticks. The saber test checks that the hostile
 * was damaged or removed and that the saber was switched on at some point. The gun test checks
 * that the wingman fired and that the gun's stored energy fell.
 */
package com.beldaria.singularity_iteration.common.armory;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.normal.mio_icif_normal;
import com.beldaria.singularity_iteration.common.item.tools.mio_icif_electric_plasma_gun;
import com.beldaria.singularity_iteration.common.item.tools.mio_icif_nanosaber;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

class WingmanCombatTest {
    @Test
    void anOffensiveWingmanWithANanoSaberSwitchesItOnAndCutsDownAHostileHuntingItsOwner() {
        MinecraftServer server = TestGame.start();
        ServerPlayer owner = TestGame.join(server, "Pilot");
        mio_icif_armory armory = ArmoryTestSupport.armory(owner, new BlockPos(0, 64, 0), 1_000_000L);
        ItemStack saber = new ItemStack(mio_icif_normal.NANOSABER.get());
        ((mio_icif_nanosaber) saber.getItem()).setEnergy(saber, mio_icif_nanosaber.MAX_ENERGY);
        ArmoryTestSupport.fillSet(armory, 0, saber);
        WingmanService.deploy(owner, armory, 0, WingmanMode.OFFENSIVE);

        Creeper creeper = new Creeper(new EntityType<>("minecraft:creeper"), owner.serverLevel());
        creeper.setPos(owner.getX() + 8, owner.getY(), owner.getZ());
        owner.serverLevel().addFreshEntity(creeper);
        // Setting the creeper's target to the owner makes it a hostile hunting the owner, which
        // the offensive wingman is expected to engage.
        creeper.setTarget(owner);
        float health = creeper.getHealth();
        WingmanEntity w = WingmanService.of(owner).get(0);
        boolean armed = false;
        // Activity is sampled on every one of the 200 ticks and OR-ed into armed, so a saber that
        // was on at any single tick counts even if it is off at the end.
        for (int i = 0; i < 200; i++) {
            TestGame.tick(server, 1);
            armed |= mio_icif_nanosaber.isActive(w.getMainHandItem());
        }
        // Either outcome counts: the creeper lost health or, if killed, was removed.
        assertTrue(creeper.getHealth() < health || creeper.isRemoved(), "the hostile was hit");
        assertTrue(armed, "the saber is on in the fight");
        server.stopServer();
    }

    @Test
    void anOffensiveWingmanWithAnEnergyGunShootsAHostileForTheGunsEu() {
        MinecraftServer server = TestGame.start();
        ServerPlayer owner = TestGame.join(server, "Pilot");
        mio_icif_armory armory = ArmoryTestSupport.armory(owner, new BlockPos(0, 64, 0), 1_000_000L);
        // A stone floor at y 63 spans x from -4 to 24 and z from -8 to 8, so the creeper placed 14
        // blocks away at y 64 stands on solid ground.
        for (int x = -4; x <= 24; x++) {
            for (int z = -8; z <= 8; z++) TestGame.place(server, new BlockPos(x, 63, z), Blocks.STONE);
        }
        ItemStack gun = new ItemStack(mio_icif_normal.ELECTRIC_PLASMA_GUN.get());
        var item = (mio_icif_electric_plasma_gun) gun.getItem();
        ArmoryTestSupport.fillSet(armory, 0, gun);
        WingmanService.deploy(owner, armory, 0, WingmanMode.OFFENSIVE);
        WingmanEntity w = WingmanService.of(owner).get(0);
        // The charge is read from the wingman's held stack after deployment, so the later
        // comparison measures only energy spent in the fight.
        long charge = item.getEnergy(w.getMainHandItem());

        Creeper creeper = new Creeper(new EntityType<>("minecraft:creeper"), owner.serverLevel());
        creeper.setPos(owner.getX() + 14, 64, owner.getZ());
        owner.serverLevel().addFreshEntity(creeper);
        float health = creeper.getHealth();
        TestGame.tick(server, 200);
        assertTrue(creeper.getHealth() < health || creeper.isRemoved(), "the hostile was shot");
        assertTrue(w.shotCount() > 0, "the wingman fired");
        assertTrue(item.getEnergy(w.getMainHandItem()) < charge, "each shot draws the gun's EU");
        server.stopServer();
    }
}
