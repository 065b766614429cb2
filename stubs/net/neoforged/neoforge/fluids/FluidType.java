// Stand-in for NeoForge's FluidType: a fluid's type; keeps whether it vaporizes on placement in an ultra-warm dimension.
package net.neoforged.neoforge.fluids;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.SoundAction;

public class FluidType {
    private final boolean vaporizes;

    public FluidType(Properties properties) {
        this.vaporizes = properties.canVaporize;
    }

    /** Whether placing this fluid at the position makes it vaporize instead (water in an ultra-warm dimension). */
    public boolean isVaporizedOnPlacement(Level level, BlockPos pos, FluidStack stack) {
        return vaporizes && level.dimensionType().ultraWarm();
    }

    /** The fluid vaporized: the game plays its hiss and smoke, nothing else changes. */
    public void onVaporize(Player player, Level level, BlockPos pos, FluidStack stack) {}

    /** The sound the action makes; the stand-in's fluid types set none, so callers use their fallback. */
    public SoundEvent getSound(SoundAction action) { return null; }

    public static final class Properties {
        private boolean canVaporize;

        public static Properties create() { return new Properties(); }

        /** Density and viscosity shape how things move in the fluid, which the stand-in does not simulate. */
        public Properties density(int density) { return this; }
        public Properties viscosity(int viscosity) { return this; }

        /** Water's rule: vaporizes on placement in an ultra-warm dimension. */
        public Properties canVaporize() { canVaporize = true; return this; }
    }
}
