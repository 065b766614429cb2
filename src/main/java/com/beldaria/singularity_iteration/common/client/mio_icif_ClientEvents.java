package com.beldaria.singularity_iteration.common.client;

import net.minecraft.client.KeyMapping;

import org.jetbrains.annotations.Nullable;

/**
 * The mod's client key bindings that other client parts look at.
 */
public final class mio_icif_ClientEvents {
    private mio_icif_ClientEvents() {}

    /**
     * The key that switches a held {@code ToggleableElectricTool} on and off. No tool of this slice is toggled by a
     * key, so it is never bound and stays null; readers check for that.
     */
    @Nullable
    public static KeyMapping TOOL_TOGGLE_KEY;
}
