// Stand-in for Minecraft's BlockBehaviour: the settings a block is made with.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public static class Properties {
        float destroyTime, explosionResistance;
        boolean occludes = true;

        public static Properties of() { return new Properties(); }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }
        public Properties strength(float strength) { return strength(strength, strength); }
        public Properties mapColor(MapColor color) { return this; }
        public Properties sound(SoundType sound) { return this; }
        public Properties noOcclusion() { occludes = false; return this; }
        public Properties requiresCorrectToolForDrops() { return this; }
    }
}
