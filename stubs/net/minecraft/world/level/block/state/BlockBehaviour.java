// Stand-in for Minecraft's BlockBehaviour: the settings a block is made with.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    /** Right-click on the block with nothing that used it first. */
    protected net.minecraft.world.InteractionResult useWithoutItem(BlockState state, net.minecraft.world.level.Level level,
            net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
        return net.minecraft.world.InteractionResult.PASS;
    }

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
