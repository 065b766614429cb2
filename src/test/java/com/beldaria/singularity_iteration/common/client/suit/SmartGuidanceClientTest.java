/*
 * Drives the smart-guidance lock. The wearer has the SMART_GUIDANCE unit in a charged helmet and a
 * plasma launcher in hand. Hostiles framed by the camera gain locks over several rendered frames,
 * capped at SmartGuidance.MAX_LOCKS, and the client sends the lock list to the server. The server
 * then bends a fired arrow onto a locked mob. Locks build up frame by frame, so the frame helper
 * ticks, fixes the view and renders each time.
 */
package com.beldaria.singularity_iteration.common.client.suit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.common.item.normal.mio_icif_normal;
import com.beldaria.singularity_iteration.common.suit.SmartGuidance;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.UnitRef;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class SmartGuidanceClientTest {
    /** One game tick and the frame drawn after it, looking south. */
    private static void frame(ServerPlayer player) {
        TestGame.tick(player.server, 1);
        // Yaw 0 is set again after every tick so the row of mobs to the south stays in frame.
        Minecraft.getInstance().player.setYRot(0F);
        Minecraft.getInstance().render(0, 0);
    }

    @Test
    void hostilesInTheFrameAreLockedUpToTheCapAndTheServerSteersTheShot() {
        ServerPlayer player = TestGame.join(TestGame.start(), "Gunner");
        player.setPos(0.5, 64, 0.5);
        ItemStack helmet = new ItemStack(mio_icif_items_armors.ARMOR_NANO_HELMET.get());
        mio_icif_items_armors.ARMOR_NANO_HELMET.get().setEnergy(helmet, 1_000_000);
        assertTrue(SuitModules.install(helmet, UnitRef.of(SuitModuleType.SMART_GUIDANCE), 1));
        PlayerActions.wear(player, helmet);
        PlayerActions.hold(player, new ItemStack(mio_icif_normal.PLASMA_LAUNCHER.get()));
        // A creeper type built here with a 0.6 by 1.7 box. The mobs are created from it rather
        // than from the registered type.
        EntityType<Creeper> type = EntityType.Builder.of(Creeper::new, MobCategory.MISC).sized(0.6F, 1.7F).build("minecraft:creeper");
        List<Creeper> mobs = new ArrayList<>();
        // The loop runs to MAX_LOCKS inclusive, making one mob more than the cap allows, so the
        // cap must refuse one.
        for (int i = 0; i <= SmartGuidance.MAX_LOCKS; i++) {
            Creeper mob = type.create(player.level());
            // Mob i stands at x = -3 + i and z = 10.5 + 0.1·i, so mob 0 is at (-3, 64, 10.5). This
            // forms a row about ten blocks ahead of the south-facing player, each mob slightly
            // further than the last.
            mob.setPos(-3 + i, 64, 10.5 + i * 0.1);
            player.level().addFreshEntity(mob);
            mobs.add(mob);
        }

        // After 6 frames no lock has completed. After 8 more (14 in all) every slot is full, so a
        // lock takes between 7 and 14 frames.
        for (int t = 0; t < 6; t++) frame(player);
        assertEquals(List.of(), SmartGuidanceClient.locked(), "half way through the lock");
        for (int t = 0; t < 8; t++) frame(player);
        List<Integer> locked = SmartGuidanceClient.locked();
        assertEquals(SmartGuidance.MAX_LOCKS, locked.size(), "one framed hostile too many is refused");
        // The server's copy must have the same count as the client's, showing that the list was
        // sent.
        assertEquals(SmartGuidance.MAX_LOCKS, SmartGuidance.locks(player).length, "the lock list reached the server");
        assertTrue(Minecraft.getInstance().render(0, 0).allText().contains("SMART LOCK " + SmartGuidance.MAX_LOCKS + "/" + SmartGuidance.MAX_LOCKS));

        Arrow arrow = new Arrow(player.level(), player, new ItemStack(Items.ARROW));
        arrow.shoot(0.6, 0, 1, 1.5F, 0F); // wide of them all, to the west
        player.level().addFreshEntity(arrow);
        // Twenty ticks give the server time to steer the arrow onto a target.
        TestGame.tick(player.server, 20);
        // locked was captured before the shot, so this checks that a mob from that list took
        // damage.
        assertTrue(mobs.stream().anyMatch(m -> locked.contains(m.getId()) && m.getHealth() < m.getMaxHealth()), "the steered arrow hit a locked mob");
    }
}
