package com.beldaria.singularity_iteration.common.client.input;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;

/**
 * The key-conflict context the command wheel and the tool toggle share, so both may sit on G: the mappings of this
 * context do not conflict with each other (the held tool decides who takes a press), but do with any other context.
 * Like an in-game key, it is active only while no screen is open.
 */
public enum SharedGKeyContext implements IKeyConflictContext {
    INSTANCE;

    @Override
    public boolean isActive() {
        // Any open screen, chat or inventory among them, turns off both mappings of this context.
        return Minecraft.getInstance().screen == null;
    }

    @Override
    public boolean conflicts(IKeyConflictContext other) {
        // Two mappings of this context on G are not a conflict; a G mapping from any other context
        // is.
        return other != this;
    }
}
