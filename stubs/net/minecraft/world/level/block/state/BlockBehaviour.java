// Stand-in for Minecraft's BlockBehaviour: the settings a block is made with and the hooks its states call.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public float getExplosionResistance() { return properties.explosionResistance; }
    /** How much of its speed an entity keeps per tick on the block (0.6 for most, 0.98 for ice). */
    public float getFriction() { return properties.friction; }

    /** The block at pos changed from state to newState; by default a block entity goes when the block does. */
    protected void onRemove(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
                            BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) level.removeBlockEntity(pos);
    }

    /** The state was just set at pos in place of oldState. */
    protected void onPlace(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
                           BlockState oldState, boolean movedByPiston) {}

    /** The block at neighborPos changed, to a state of neighborBlock. */
    protected void neighborChanged(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
                                   net.minecraft.world.level.block.Block neighborBlock, net.minecraft.core.BlockPos neighborPos,
                                   boolean movedByPiston) {}

    protected net.minecraft.world.level.material.FluidState getFluidState(BlockState state) {
        return net.minecraft.world.level.material.Fluids.EMPTY.defaultFluidState();
    }

    /** Redstone power the block sends toward a neighbour (0 to 15). */
    protected int getSignal(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos,
                            net.minecraft.core.Direction direction) { return 0; }

    /** Right-click on the block holding an item, before the item's own use; PASS_TO_DEFAULT goes on to useWithoutItem. */
    protected net.minecraft.world.ItemInteractionResult useItemOn(net.minecraft.world.item.ItemStack stack, BlockState state,
            net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        return net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /** Right-click on the block with nothing that used it first. */
    protected net.minecraft.world.InteractionResult useWithoutItem(BlockState state, net.minecraft.world.level.Level level,
            net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** A test on a state in a level, with one more argument. */
    @FunctionalInterface
    public interface StateArgumentPredicate<A> {
        boolean test(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, A argument);
    }

    public static class Properties {
        float destroyTime, explosionResistance;
        float friction = 0.6F;

        public Properties friction(float friction) { this.friction = friction; return this; }
        boolean occludes = true;
        boolean hasCollision = true;
        boolean replaceable;
        MapColor mapColor = MapColor.NONE;
        public SoundType soundType = SoundType.STONE;

        public static Properties of() { return new Properties(); }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }
        public Properties strength(float strength) { return strength(strength, strength); }
        public Properties mapColor(MapColor color) { mapColor = color; return this; }
        public Properties sound(SoundType sound) { soundType = sound; return this; }
        public Properties noOcclusion() { occludes = false; return this; }
        public Properties requiresCorrectToolForDrops() { return this; }
        public Properties noCollission() { hasCollision = false; occludes = false; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties noLootTable() { return this; }
        public Properties liquid() { return this; }
        public Properties forceSolidOn() { return this; }
        public Properties ignitedByLava() { return this; }
        public Properties isValidSpawn(StateArgumentPredicate<net.minecraft.world.entity.EntityType<?>> predicate) { return this; }
    }
}
