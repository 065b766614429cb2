// Stand-in for NeoForge's FluidType: a fluid's physical properties and the sounds its actions make.
package net.neoforged.neoforge.fluids;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.SoundAction;

public class FluidType {
    private final int density, viscosity;
    private final boolean vaporizes;
    private final Map<SoundAction, SoundEvent> sounds;

    public FluidType(Properties properties) {
        this.density = properties.density;
        this.viscosity = properties.viscosity;
        this.vaporizes = properties.canVaporize;
        this.sounds = Map.copyOf(properties.sounds);
    }

    public int getDensity() { return density; }
    public int getViscosity() { return viscosity; }

    /** Whether placing this fluid at the position makes it vaporize instead (water in an ultra-warm dimension). */
    public boolean isVaporizedOnPlacement(Level level, BlockPos pos, FluidStack stack) {
        return vaporizes && level.dimensionType().ultraWarm();
    }

    /** The fluid vaporized: the game plays its hiss and smoke, nothing else changes. */
    public void onVaporize(Player player, Level level, BlockPos pos, FluidStack stack) {}

    public SoundEvent getSound(SoundAction action) { return sounds.get(action); }

    public static final class Properties {
        private int density = 1000, viscosity = 1000;
        private boolean canVaporize;
        private final Map<SoundAction, SoundEvent> sounds = new HashMap<>();

        public static Properties create() { return new Properties(); }

        public Properties density(int density) { this.density = density; return this; }
        public Properties viscosity(int viscosity) { this.viscosity = viscosity; return this; }
        public Properties canConvertToSource(boolean can) { return this; }
        public Properties sound(SoundAction action, SoundEvent sound) { sounds.put(action, sound); return this; }
        public Properties supportsBoating(boolean boats) { return this; }

        /** Water's rule: vaporizes on placement in an ultra-warm dimension. */
        public Properties canVaporize() { canVaporize = true; return this; }
    }
}
