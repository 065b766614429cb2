package com.beldaria.singularity_iteration.common.suit;

import com.beldaria.singularity_iteration.common.suit.core.FrameCores;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** The suit's per-player server tick: the running units pay their drain, then the frame cores tick. */
@EventBusSubscriber(modid = "mio_icif")
public final class SuitServer {
    private SuitServer() {}

    @SubscribeEvent
    static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        for (SuitModuleType type : SuitModuleType.values()) {
            if (type.drainPerTick() == 0L || !SuitModules.isActive(player, type)) continue;
            ItemStack piece = SuitModules.wornPieceWith(player, type);
            SuitModules.extract(player, piece, SuitModules.drain(type, SuitModules.tier(piece, type.id())));
        }
        FrameCores.tick(player);
    }
}
