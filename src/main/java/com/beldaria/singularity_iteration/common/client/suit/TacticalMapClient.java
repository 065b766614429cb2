package com.beldaria.singularity_iteration.common.client.suit;

import com.beldaria.singularity_iteration.common.client.armory.HoloTable;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/**
 * Tactical Map key. Gated on the installed HOLOMAP module: a tap opens the tactical map
 * screen; when an Armory holo table is available, holding the key opens the table instead.
 */
public final class TacticalMapClient {

    private TacticalMapClient() {}

    public static KeyMapping KEY;

    /** Ticks the key must stay held before the Armory table opens (hold = table,
     *  tap = tactical map). */
    private static final int HOLD_TICKS = 8;
    /** Key state at the last tick: -1 no press in progress; ≥0 ticks held so far. */
    private static int held = -1;

    @EventBusSubscriber(modid = "mio_icif", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class ModEvents {
        @SubscribeEvent
        static void keys(RegisterKeyMappingsEvent event) {
            // Default key: N.
            KEY = new KeyMapping("key.mio_icif.tactical_map", InputConstants.Type.KEYSYM,
                    78, "key.category.mio_icif");
            event.register(KEY);
        }
    }

    @EventBusSubscriber(modid = "mio_icif", value = Dist.CLIENT)
    public static final class GameEvents {
        @SubscribeEvent
        static void tick(ClientTickEvent.Post event) {
            var mc = Minecraft.getInstance();
            // Tap opens the tactical map; holding long enough opens the Armory
            // table instead.
            while (KEY != null && KEY.consumeClick()) {
                // Clicks are consumed even when ignored, so presses made in a screen or without a
                // player do not queue up.
                if (mc.player == null || mc.screen != null) continue;
                // Without the HOLOMAP module a press only shows an action-bar message.
                if (!FcsState.active(SuitModuleType.HOLOMAP)) {
                    mc.player.displayClientMessage(
                            Component.translatable("gui.mio_icif.tactical_map.need_unit"), true);
                    continue;
                }
                if (HoloTable.available()) {
                    // Whether this press opens the map or the table is decided on later ticks by
                    // the hold timer.
                    held = 0; // start timing the hold
                    continue;
                }
                mc.setScreen(new TacticalMapScreen());
            }
            // A hold is in progress only while held is 0 or more.
            if (held >= 0) {
                if (mc.player == null || mc.screen != null) {
                    // The world went away or another screen opened mid-hold — drop the timer.
                    held = -1;
                } else if (KEY.isDown()) {
                    // The table opens on the 8th tick the key stays down.
                    if (++held >= HOLD_TICKS) {
                        held = -1;
                        HoloTable.open();
                    }
                } else {
                    // Releasing before the threshold counts as a tap and opens the tactical map
                    // instead.
                    held = -1; // released before the hold threshold: tactical map
                    mc.setScreen(new TacticalMapScreen());
                }
            }
        }
    }
}
