/*
 * Checks that a wingman deployed from an armory set holding a SlashBlade carries that blade in its
 * main hand and that SlashBladeCombat can strike a creeper with it. The test starts a server with
 * one player, fills armory set 0 with the blade and deploys in offensive mode. It then puts a
 * creeper next to the wingman and compares its health before and after one attack call.
 */
package com.beldaria.singularity_iteration.common.armory;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

class SlashBladeWingmanTest {
    @Test
    void theResharpedBridgeSwitchesOnAndAWingmanSwingsABladeAtItsTarget() {
        MinecraftServer server = TestGame.start();
        ServerPlayer owner = TestGame.join(server, "Pilot");
        mio_icif_armory armory = ArmoryTestSupport.armory(owner, new BlockPos(0, 64, 0), 1_000_000L);
        // The blade item is built directly from its constructor with a stack size of one, not
        // taken from a registry.
        ItemStack blade = new ItemStack(new ItemSlashBlade(new Item.Properties().stacksTo(1)));
        ArmoryTestSupport.fillSet(armory, 0, blade);
        WingmanService.deploy(owner, armory, 0, WingmanMode.OFFENSIVE);
        WingmanEntity w = WingmanService.of(owner).get(0);
        assertTrue(SlashBladeCombat.isBlade(w.getMainHandItem()), "the bridge is on and knows the blade");

        Creeper target = new Creeper(new EntityType<>("minecraft:creeper"), owner.serverLevel());
        // One block along x from the wingman puts the target within reach, so a single attack call
        // can land.
        target.setPos(w.getX() + 1, w.getY(), w.getZ());
        owner.serverLevel().addFreshEntity(target);
        float health = target.getHealth();
        // attack returns a non-null value when a combo step fires.
        assertNotNull(SlashBladeCombat.attack(w, target), "a combo step fired");
        assertTrue(target.getHealth() < health, "the stroke landed");
        server.stopServer();
    }
}
