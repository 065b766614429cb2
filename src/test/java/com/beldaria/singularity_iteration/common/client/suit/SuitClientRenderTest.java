/*
 * Checks the suit's client rendering. A worn nano chestplate cancels the vanilla first-person arm
 * in RenderArmEvent so the suit can draw its own. A helmet carrying a frame core gets a badge
 * among its item decorations. The full render and the badge drawing are checked only by finishing
 * without an exception.
 */
package com.beldaria.singularity_iteration.common.client.suit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.common.suit.core.FrameCore;
import com.beldaria.singularity_iteration.common.suit.core.FrameCores;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.common.NeoForge;

class SuitClientRenderTest {
    /** The first-person arm of an empty main hand, as the game asks for it each frame. */
    private static boolean vanillaArmSkipped() {
        Minecraft mc = Minecraft.getInstance();
        // The result is whether a listener cancelled the posted event, which this test reads as
        // the suit taking over the arm.
        return NeoForge.EVENT_BUS.post(new RenderArmEvent(new PoseStack(), mc.renderBuffers().bufferSource(), 0xF000F0,
                mc.player, HumanoidArm.RIGHT)).isCanceled();
    }

    @Test
    void aWornNanoChestplateDrawsTheSuitArmAndACoreBoundHelmetItsBadge() {
        ServerPlayer player = TestGame.join(TestGame.start(), "Wearer");
        TestGame.tick(player.server, 1);
        // With no armour no listener cancels, which is the baseline for the later check.
        assertFalse(vanillaArmSkipped(), "no suit: the vanilla arm");

        PlayerActions.wear(player, new ItemStack(mio_icif_items_armors.ARMOR_NANO_CHESTPLATE.get()));
        ItemStack helmet = new ItemStack(mio_icif_items_armors.ARMOR_NANO_HELMET.get());
        // The core is stored on the stack and read back before wearing, so a failure here points
        // at install rather than at sync.
        FrameCores.install(helmet, FrameCore.SOLAR_ARRAY_2);
        assertEquals(FrameCore.SOLAR_ARRAY_2, FrameCores.core(helmet));
        PlayerActions.wear(player, helmet);
        // One tick carries the new equipment to the client player that the arm event uses.
        TestGame.tick(player.server, 1);
        Minecraft mc = Minecraft.getInstance();
        assertEquals(mio_icif_items_armors.ARMOR_NANO_CHESTPLATE.get(), mc.player.getItemBySlot(EquipmentSlot.CHEST).getItem());
        assertTrue(vanillaArmSkipped(), "the suit's baked arm replaces the vanilla one");
        mc.render(0, 0); // body, layers and arm through the host, without error

        // No assertion follows: the badge passes if drawing the helmet's decorations does not
        // throw.
        GuiGraphics g = new GuiGraphics(mc.font);
        g.renderItemDecorations(mc.font, mc.player.getItemBySlot(EquipmentSlot.HEAD), 0, 0); // the core badge
    }
}
