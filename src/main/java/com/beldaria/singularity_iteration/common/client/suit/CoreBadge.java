/*
 * Decorates the three supported armor item icons when a core is seated, drawing a dark 7-pixel
 * diamond, a 5-pixel diamond in the core's color and a white highlight pixel in the top-left
 * corner. Solar cores also get a row of pips, one per tier, underneath. The single shared instance
 * is registered for the three items when item decorations are registered.
 */
package com.beldaria.singularity_iteration.common.client.suit;

import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.common.suit.core.FrameCores;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.IItemDecorator;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;

/**
 * Item decoration for core-bound armor: a small diamond in the seated core's color in the
 * top-left corner, plus one pip per tier for solar cores.
 */
@EventBusSubscriber(value = Dist.CLIENT, modid = "mio_icif", bus = EventBusSubscriber.Bus.MOD)
public final class CoreBadge implements IItemDecorator {
    private static final CoreBadge INSTANCE = new CoreBadge();

    private CoreBadge() {
    }

    @SubscribeEvent
    public static void register(RegisterItemDecorationsEvent event) {
        event.register(mio_icif_items_armors.ARMOR_NANO_HELMET.get(), INSTANCE);
        event.register(mio_icif_items_armors.ARMOR_QUANTUM_HELMET.get(), INSTANCE);
        event.register(mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get(), INSTANCE);
    }

    @Override
    public boolean render(GuiGraphics g, Font font, ItemStack stack, int x, int y) {
        var core = FrameCores.core(stack);
        if (core == null) return false;
        // Forces full alpha onto the core's color value.
        int color = 0xFF000000 | core.color();
        int dark = 0xE0101418;
        g.pose().pushPose();
        // Raising z by 200 draws the badge above the item icon.
        g.pose().translate(0.0F, 0.0F, 200.0F);
        int cx = x + 3;
        int cy = y + 3;
        // Diamond: dark outline, core-colored body, white highlight pixel.
        for (int row = -3; row <= 3; row++) {
            // Row widths run 1, 3, 5, 7, 5, 3, 1 around center (x+3, y+3); fill's right edge is
            // exclusive, hence the +1.
            int half = 3 - Math.abs(row);
            g.fill(cx - half, cy + row, cx + half + 1, cy + row + 1, dark);
        }
        for (int row = -2; row <= 2; row++) {
            int half = 2 - Math.abs(row);
            g.fill(cx - half, cy + row, cx + half + 1, cy + row + 1, color);
        }
        // One white pixel just above center gives the highlight.
        g.fill(cx, cy - 1, cx + 1, cy, 0xFFFFFFFF);
        if (core.isSolar()) {
            for (int pip = 0; pip < core.tier(); pip++) {
                // Pips sit two pixels apart on row y+7, e.g. tier 3 fills x+1, x+3 and x+5.
                int px = x + 1 + pip * 2;
                g.fill(px, y + 7, px + 1, y + 8, color);
            }
        }
        g.pose().popPose();
        return false;
    }
}
