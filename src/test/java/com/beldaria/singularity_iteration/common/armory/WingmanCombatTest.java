package com.beldaria.singularity_iteration.common.armory;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.normal.mio_icif_normal;
import com.beldaria.singularity_iteration.common.item.tools.mio_icif_nanosaber;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.ItemStack;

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
        creeper.setTarget(owner);
        float health = creeper.getHealth();
        WingmanEntity w = WingmanService.of(owner).get(0);
        boolean armed = false;
        for (int i = 0; i < 200; i++) {
            TestGame.tick(server, 1);
            armed |= mio_icif_nanosaber.isActive(w.getMainHandItem());
        }
        assertTrue(creeper.getHealth() < health || creeper.isRemoved(), "the hostile was hit");
        assertTrue(armed, "the saber is on in the fight");
        server.stopServer();
    }
}
