package com.beldaria.singularity_iteration.common.client;

import com.beldaria.singularity_iteration.common.client.screen.ReactorAuditScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * What the client does with the mod's packets that need client-only classes; the packets call in
 * here only on a client.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientPacketHandlers {
    private ClientPacketHandlers() {}

    /** Shows the audit of the incident the server sent. */
    public static void handleReactorAudit(CompoundTag incident) {
        // Replaces whatever screen is open; the incident tag goes to the screen as the server sent
        // it.
        Minecraft.getInstance().setScreen(new ReactorAuditScreen(incident));
    }
}
