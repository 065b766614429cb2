/*
 * Checks that a smart-guidance helmet bends a fired arrow onto a mob the player has locked, and
 * charges EU for it. The test fits the unit to a charged nano helmet and puts it on. It then
 * spawns a creeper off to one side and locks it with a client packet. Finally it fires an arrow
 * straight ahead and expects the energy charge and the mob's damage.
 */
package com.beldaria.singularity_iteration.common.suit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

class SmartGuidanceTest {
    @Test
    void aFiredArrowIsSteeredOntoTheLockedMobForItsEu() {
        ServerPlayer player = TestGame.join(TestGame.start(), "Archer");
        player.setPos(0.5, 64, 0.5);
        ItemStack helmet = new ItemStack(mio_icif_items_armors.ARMOR_NANO_HELMET.get());
        mio_icif_items_armors.ARMOR_NANO_HELMET.get().setEnergy(helmet, 100_000);
        assertTrue(SuitModules.install(helmet, UnitRef.of(SuitModuleType.SMART_GUIDANCE), 1));
        PlayerActions.wear(player, helmet);
        Creeper mob = EntityType.Builder.of(Creeper::new, MobCategory.MISC).sized(0.6F, 1.7F).build("minecraft:creeper").create(player.level());
        mob.setPos(6.5, 64, 8.5);
        player.level().addFreshEntity(mob);

        // The lock list carries entity ids; one server tick lets the packet apply, after which
        // locks(player) must hold exactly that one id.
        PacketDistributor.sendToServer(new SmartGuidance.Locks(new int[] {mob.getId()}));
        TestGame.tick(player.server, 1);
        assertEquals(1, SmartGuidance.locks(player).length);
        // The energy is read after locking but before the arrow exists, so the drop measured below
        // is the arrow's charge alone.
        long before = SuitModules.energy(player.getItemBySlot(EquipmentSlot.HEAD));

        // fired straight ahead (+z), well wide of the mob
        Arrow arrow = new Arrow(player.level(), player, new ItemStack(Items.ARROW));
        arrow.shoot(0, 0, 1, 1.5F, 0F);
        player.level().addFreshEntity(arrow);
        // The charge is expected as soon as the arrow joins the level, before any tick has run.
        assertTrue(before - SuitModules.energy(player.getItemBySlot(EquipmentSlot.HEAD)) >= SmartGuidance.GUIDED_EU);
        TestGame.tick(player.server, 20);
        // The arrow flies along +z from x 0.5, while the mob stands 6 blocks off in x, so only
        // steering can make this hit within 20 ticks.
        assertTrue(mob.getHealth() < mob.getMaxHealth(), "the steered arrow hit the locked mob");
    }
}
