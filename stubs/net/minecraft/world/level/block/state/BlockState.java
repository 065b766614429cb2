// Stand-in for Minecraft's BlockState: one interned state of a block, its property values and the block's hooks.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState {
    private final Block block;
    private final StateDefinition<?, ?> definition;
    private final Map<Property<?>, Comparable<?>> values;

    BlockState(Block block, StateDefinition<?, ?> definition, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.definition = definition;
        this.values = new LinkedHashMap<>(values);
    }

    public Block getBlock() { return block; }
    /** The map colour the block's properties name. */
    public net.minecraft.world.level.material.MapColor getMapColor(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) { return block.properties.mapColor; }
    public float getFriction(net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos, net.minecraft.world.entity.Entity entity) { return block.getFriction(); }
    public boolean is(Block other) { return block == other; }
    /**
     * Only Blocks.AIR counts as air in this stub, while Minecraft also treats cave air and void
     * air as air.
     */
    public boolean isAir() { return block == Blocks.AIR; }
    /** The block's hardness: the time its properties' strength gives. */
    public float getDestroySpeed(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) { return block.properties.destroyTime; }
    public int getExpDrop(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
                          net.minecraft.world.level.block.entity.BlockEntity blockEntity, net.minecraft.world.entity.Entity breaker,
                          net.minecraft.world.item.ItemStack tool) { return block.getExpDrop(this, level, pos, blockEntity, breaker, tool); }
    public boolean hasBlockEntity() { return block instanceof EntityBlock; }

    public net.minecraft.world.ItemInteractionResult useItemOn(net.minecraft.world.item.ItemStack stack, net.minecraft.world.level.Level level,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public net.minecraft.world.InteractionResult useWithoutItem(net.minecraft.world.level.Level level,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public void onRemove(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, BlockState newState, boolean movedByPiston) {
        block.onRemove(this, level, pos, newState, movedByPiston);
    }

    public void onPlace(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, BlockState oldState, boolean movedByPiston) {
        block.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void handleNeighborChanged(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, Block neighborBlock,
                                      net.minecraft.core.BlockPos neighborPos, boolean movedByPiston) {
        block.neighborChanged(this, level, pos, neighborBlock, neighborPos, movedByPiston);
    }

    /** Whether the block is in the tag, as the last data reload bound it. */
    public boolean is(net.minecraft.tags.TagKey<Block> tag) {
        return net.minecraft.core.registries.BuiltInRegistries.BLOCK.getTag(tag)
                .map(set -> { for (var holder : set) if (holder.value() == block) return true; return false; }).orElse(false);
    }

    public net.minecraft.world.level.material.FluidState getFluidState() { return block.getFluidState(this); }

    /** Whether placing a block there may replace this one (air and fluids). */
    public boolean canBeReplaced() { return isAir() || block.properties.replaceable; }

    /**
     * The fluid is ignored, so only air and replaceable blocks pass; Minecraft also lets a fluid
     * replace a block that is not solid.
     */
    public boolean canBeReplaced(net.minecraft.world.level.material.Fluid fluid) { return canBeReplaced(); }

    /** A whole-block collision box: every block that has collision (the stand-in keeps no finer shapes). */
    public boolean isCollisionShapeFullBlock(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        return !isAir() && block.properties.hasCollision;
    }

    public int getSignal(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction direction) {
        return block.getSignal(this, level, pos, direction);
    }

    public BlockState rotate(net.minecraft.world.level.block.Rotation rotation) { return block.rotate(this, rotation); }
    public BlockState mirror(net.minecraft.world.level.block.Mirror mirror) { return block.mirror(this, mirror); }
    /**
     * Read straight from the block's properties, so a block that gives a different sound per state
     * or position has no effect here; Minecraft asks the block.
     */
    public net.minecraft.world.level.block.SoundType getSoundType(net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos,
                                                                  net.minecraft.world.entity.Entity entity) { return block.properties.soundType; }

    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException(value + " is not a value of " + property);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return definition.state(next);
    }

    @Override public String toString() { return block + "" + values; }

    /** The collision shape: the whole block or nothing, as the stand-in keeps no finer shapes. */
    public net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        return isCollisionShapeFullBlock(level, pos) ? net.minecraft.world.phys.shapes.VoxelShape.BLOCK : net.minecraft.world.phys.shapes.VoxelShape.EMPTY;
    }

    /** Whether the face can hold something: every face of a whole-block collision box. */
    public boolean isFaceSturdy(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face) {
        return isCollisionShapeFullBlock(level, pos);
    }
}
