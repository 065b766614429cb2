package com.beldaria.singularity_iteration.common.client;

import com.beldaria.singularity_iteration.common.client.armory.CommandWheelClient;
import com.beldaria.singularity_iteration.common.item.tools.ToolTogglePacket;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The mod's client key bindings that other client parts look at.
 */
@EventBusSubscriber(modid = "mio_icif", value = Dist.CLIENT)
public final class mio_icif_ClientEvents {
    /**
     * Holds only static state and event handlers; never instantiated.
     */
    private mio_icif_ClientEvents() {}

    /**
     * The key that switches a held {@code ToggleableElectricTool} on and off, bound on G beside the command wheel's key
     * (registered with it in {@code CommandWheelClient}); null until the key mappings are registered.
     */
    @Nullable
    public static KeyMapping TOOL_TOGGLE_KEY;

    /** Each press while a toggleable tool is held, with no screen open, asks the server to switch it. */
    @SubscribeEvent
    static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Drains every click queued since the last tick, so several quick presses each send a
        // packet. The null check covers ticks before the key mappings are registered.
        while (TOOL_TOGGLE_KEY != null && TOOL_TOGGLE_KEY.consumeClick()) {
            // Clicks made with a screen open or without a toggleable tool are still consumed here,
            // so they are dropped, never sent later.
            if (mc.player != null && mc.screen == null && CommandWheelClient.holdsToggleTool(mc.player)) {
                PacketDistributor.sendToServer(new ToolTogglePacket());
            }
        }
    }
}
