// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    public static final Holder<SoundEvent> UI_BUTTON_CLICK = new Holder.Direct<>(new SoundEvent(ResourceLocation.withDefaultNamespace("ui.button.click")));
}
