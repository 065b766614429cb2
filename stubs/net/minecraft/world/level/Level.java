// Stand-in for Minecraft's Level: stores block states, block entities and entities, keeps game time, answers capability lookups and hands out the game's recipes.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level {
    public static final net.minecraft.resources.ResourceKey<Level> OVERWORLD = net.minecraft.resources.ResourceKey.create(
            net.minecraft.resources.ResourceKey.createRegistryKey(net.minecraft.resources.ResourceLocation.withDefaultNamespace("dimension")),
            net.minecraft.resources.ResourceLocation.withDefaultNamespace("overworld"));
    public final boolean isClientSide;
    protected final Map<BlockPos, BlockState> blocks;
    protected final Map<BlockPos, BlockEntity> blockEntities;
    protected final List<Entity> entities;
    protected long gameTime;

    protected Level(boolean clientSide) {
        this.isClientSide = clientSide;
        this.blocks = new HashMap<>();
        this.blockEntities = new HashMap<>();
        this.entities = new ArrayList<>();
    }

    /** A client's view of a server level in the same game: the same blocks, block entities and entities. */
    protected Level(Level viewOf) {
        this.isClientSide = true;
        this.blocks = viewOf.blocks;
        this.blockEntities = viewOf.blockEntities;
        this.entities = viewOf.entities;
    }

    public boolean isClientSide() { return isClientSide; }
    public net.minecraft.resources.ResourceKey<Level> dimension() { return OVERWORLD; }
    public net.minecraft.core.RegistryAccess registryAccess() { return net.minecraft.core.RegistryAccess.EMPTY; }
    public long getGameTime() { return gameTime; }

    /** The recipes of the game this level belongs to. */
    public abstract net.minecraft.world.item.crafting.RecipeManager getRecipeManager();
    public boolean isLoaded(BlockPos pos) { return true; }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Sets the state; a state of an entity block gets its new block entity, another state drops the old one. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        BlockEntity be = blockEntities.get(pos);
        if (be != null && old.getBlock() != state.getBlock()) {
            be.setRemoved();
            blockEntities.remove(pos);
            be = null;
        }
        if (be == null && state.getBlock() instanceof EntityBlock eb) {
            BlockEntity created = eb.newBlockEntity(pos, state);
            if (created != null) setBlockEntity(created);
        } else if (be != null) {
            be.setBlockState(state);
        }
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity be) {
        BlockEntity old = blockEntities.put(be.getBlockPos(), be);
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
        be.clearRemoved();
        be.onLoad();
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
    }

    /** Ticks every block entity through its block's ticker. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        for (BlockEntity be : List.copyOf(blockEntities.values())) {
            if (be.isRemoved() || blockEntities.get(be.getBlockPos()) != be) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (state.getBlock() instanceof EntityBlock eb) {
                var ticker = eb.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType) be.getType());
                if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
            }
        }
    }

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    public List<Entity> getEntities() { return List.copyOf(entities); }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        BlockState state = getBlockState(pos);
        return getCapability(capability, pos, state, state.hasBlockEntity() ? getBlockEntity(pos) : null, context);
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, BlockState state,
                                  BlockEntity blockEntity, C context) {
        return capability.getCapability(this, pos, state, blockEntity, context);
    }
}
