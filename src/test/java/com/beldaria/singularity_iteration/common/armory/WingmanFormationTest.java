/*
 * Checks how an escort-mode wingman acts around its owner. With nothing to fight, it flies to the
 * owner, stays within 12 blocks and lands. When an arrow flies at the owner, it removes the arrow
 * before the arrow hits. Each test lays a stone floor so there is ground to land on.
 */
package com.beldaria.singularity_iteration.common.armory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

class WingmanFormationTest {
    @Test
    void aWingmanWithNothingToFightJoinsItsOwnerAndLandsBesideHimWhenAllIsQuiet() {
        MinecraftServer server = TestGame.start();
        ServerPlayer owner = TestGame.join(server, "Pilot");
        mio_icif_armory armory = ArmoryTestSupport.armory(owner, new BlockPos(0, 64, 0), 1_000_000L);
        ArmoryTestSupport.fillSet(armory, 0, ItemStack.EMPTY);
        // The stone pad covers x 10 to 30 around the owner's new spot, about twenty blocks from
        // the armory at the origin, so the wingman must travel to reach him.
        for (int x = 10; x <= 30; x++) {
            for (int z = -10; z <= 10; z++) TestGame.place(server, new BlockPos(x, 63, z), Blocks.STONE);
        }
        // The owner is moved before deployment, so the wingman launches away from him.
        owner.setPos(20.5, 64, 0.5);
        WingmanService.deploy(owner, armory, 0, WingmanMode.ESCORT);
        WingmanEntity w = WingmanService.of(owner).get(0);

        TestGame.tick(server, 400);
        // Compares squared distance against 12 * 12 = 144, which matches distanceToSqr and needs
        // no square root.
        assertTrue(w.distanceToSqr(owner) < 12 * 12, "the wingman keeps station by its owner");
        assertTrue(w.landed(), "it landed once all was quiet");
        server.stopServer();
    }

    @Test
    void anEscortingWingmanInterceptsAShotAimedAtItsOwner() {
        MinecraftServer server = TestGame.start();
        ServerPlayer owner = TestGame.join(server, "Pilot");
        mio_icif_armory armory = ArmoryTestSupport.armory(owner, new BlockPos(0, 64, 0), 1_000_000L);
        ArmoryTestSupport.fillSet(armory, 0, ItemStack.EMPTY);
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 16; z++) TestGame.place(server, new BlockPos(x, 63, z), Blocks.STONE);
        }
        WingmanService.deploy(owner, armory, 0, WingmanMode.ESCORT);
        // Sixty ticks let the wingman take station before the shot is fired.
        TestGame.tick(server, 60);

        // An armor stand 12 blocks along +z from the player acts as the arrow's owner.
        ArmorStand shooter = new ArmorStand(new EntityType<>("minecraft:armor_stand"), owner.serverLevel());
        shooter.setPos(owner.getX(), 64, owner.getZ() + 12);
        owner.serverLevel().addFreshEntity(shooter);
        Arrow arrow = new Arrow(owner.serverLevel(), shooter, new ItemStack(Items.ARROW));
        // The arrow starts 10 blocks along +z at y 65.5 and moves 1 block per tick toward -z, so
        // left alone it would reach the owner in roughly ten ticks.
        arrow.setPos(owner.getX(), 65.5, owner.getZ() + 10);
        arrow.setDeltaMovement(0, 0.1, -1.0);
        owner.serverLevel().addFreshEntity(arrow);
        TestGame.tick(server, 20);
        assertTrue(arrow.isRemoved(), "the shot is gone");
        // Full health shows the arrow was stopped, not just removed after hitting the owner.
        assertEquals(owner.getMaxHealth(), owner.getHealth(), "and it never reached the owner");
        server.stopServer();
    }
}
