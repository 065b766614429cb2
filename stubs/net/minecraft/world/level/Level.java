// Stand-in for Minecraft's Level: stores block states, block entities and entities (found by class and box), clips rays against blocks, keeps game and day time, tells blocks of placement and neighbour changes, answers capability, fluid, redstone, sky, weather and chunk lookups, sets off explosions and guards entity ticks.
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

public abstract class Level implements LevelAccessor {
    public static final net.minecraft.resources.ResourceKey<Level> OVERWORLD = net.minecraft.resources.ResourceKey.create(
            net.minecraft.resources.ResourceKey.createRegistryKey(net.minecraft.resources.ResourceLocation.withDefaultNamespace("dimension")),
            net.minecraft.resources.ResourceLocation.withDefaultNamespace("overworld"));
    public final boolean isClientSide;
    protected final Map<BlockPos, BlockState> blocks;
    protected final Map<BlockPos, BlockEntity> blockEntities;
    protected final List<Entity> entities;
    protected final Map<Long, net.minecraft.world.level.chunk.LevelChunk> chunks;
    protected long gameTime;
    protected long dayTime;
    /**
     * A fixed seed makes every run roll the same numbers; Minecraft does not seed a level's random
     * with a constant.
     */
    public final net.minecraft.util.RandomSource random = net.minecraft.util.RandomSource.create(42L);

    protected Level(boolean clientSide) {
        this.isClientSide = clientSide;
        this.blocks = new HashMap<>();
        this.blockEntities = new HashMap<>();
        this.entities = new ArrayList<>();
        this.chunks = new HashMap<>();
    }

    /** A client's view of a server level in the same game: the same blocks, block entities and entities. */
    protected Level(Level viewOf) {
        this.isClientSide = true;
        this.blocks = viewOf.blocks;
        this.blockEntities = viewOf.blockEntities;
        this.entities = viewOf.entities;
        this.chunks = viewOf.chunks;
    }

    public boolean isClientSide() { return isClientSide; }
    /** The host's part: whether the two are one world, as a client's level and the server level it shows are. */
    public boolean isSameWorld(Level other) { return other == this || other != null && other.entities == entities; }
    /** The overworld's build limits: from y -64 up to (not including) 320. */
    public int getMinBuildHeight() { return -64; }
    /** The y above the column's highest block that is not air (the floor when there is none). */
    public int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored and every non-air block counts, while Minecraft's
        // MOTION_BLOCKING and similar types skip some blocks.
        int top = getMinBuildHeight();
        for (var e : blocks.entrySet()) {
            BlockPos pos = e.getKey();
            if (pos.getX() == x && pos.getZ() == z && !e.getValue().isAir() && pos.getY() + 1 > top) top = pos.getY() + 1;
        }
        return top;
    }
    public int getMaxBuildHeight() { return 320; }
    public net.minecraft.resources.ResourceKey<Level> dimension() { return OVERWORLD; }
    public net.minecraft.core.RegistryAccess registryAccess() { return net.minecraft.core.RegistryAccess.EMPTY; }
    /** The registry's entries, for reading saved block states. */
    public <T> net.minecraft.core.HolderLookup<T> holderLookup(net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<? extends T>> key) {
        return new net.minecraft.core.HolderLookup.Provider() {}.lookupOrThrow(key);
    }
    public boolean isInWorldBounds(BlockPos pos) { return pos.getY() >= -64 && pos.getY() < 320 && Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000; }
    /** Tells clients the block changed: the client level shares the server's block entities, so the update packet's tag (a copy) goes back to the same one. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity be = isClientSide ? null : blockEntities.get(pos);
        var packet = be == null ? null : be.getUpdatePacket();
        if (packet != null) be.onDataPacket(new net.minecraft.network.Connection(),
                new net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket(packet.pos(), packet.tag().copy()), registryAccess());
    }
    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }
    /** Day from sunrise (time of day 0) to sunset (12000). */
    public boolean isDay() { return Math.floorMod(dayTime, 24000L) < 12000L; }
    public net.minecraft.world.level.dimension.DimensionType dimensionType() { return net.minecraft.world.level.dimension.DimensionType.OVERWORLD; }
    public abstract net.minecraft.world.item.crafting.RecipeManager getRecipeManager();
    /** Whether block entities at the position tick. */
    public boolean shouldTickBlocksAt(BlockPos pos) { return true; }
    public net.minecraft.world.level.chunk.LevelChunk getChunk(int x, int z) {
        return chunks.computeIfAbsent(ChunkPos.asLong(x, z), k -> new net.minecraft.world.level.chunk.LevelChunk(this, new ChunkPos(x, z)));
    }

    /** The chunk if it has come at least to the status; every stand-in chunk is complete, and loaded unless unloaded. */
    public net.minecraft.world.level.chunk.ChunkAccess getChunk(int x, int z, net.minecraft.world.level.chunk.status.ChunkStatus status, boolean require) {
        return require || hasChunk(x, z) ? getChunk(x, z) : null;
    }

    protected boolean raining, thundering;

    /** A world event (break particles and sound and the like) seen by nearby clients; nothing is drawn or played. */
    @Override
    public void levelEvent(int type, BlockPos pos, int data) {}

    /** Whether the player may change the block; a single-player world has no spawn protection. */
    public boolean mayInteract(net.minecraft.world.entity.player.Player player, BlockPos pos) { return true; }

    public boolean isThundering() { return thundering; }

    /** Rain falls on a block under the open sky while it rains. */
    public boolean isRainingAt(BlockPos pos) { return raining && canSeeSky(pos); }
    public boolean isRaining() { return raining; }

    /** No block with collision stands above the position (the stand-in has no light engine; leaves and glass count as blocking). */
    public boolean canSeeSky(BlockPos pos) {
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.getX() == pos.getX() && p.getZ() == pos.getZ() && p.getY() >= pos.getY() && !e.getValue().isAir()) return false;
        }
        return true;
    }

    /** The biome at the position: the stand-in generates no world, so it is plains everywhere. */
    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiome(BlockPos pos) {
        return new net.minecraft.core.Holder.Direct<>(net.minecraft.world.level.biome.Biome.PLAINS);
    }

    /**
     * Light at the position: sky light (15 by day, 4 by night) where the sky is open above it; the stand-in has no
     * light engine and no light-giving blocks, so elsewhere it is dark.
     */
    public int getMaxLocalRawBrightness(BlockPos pos) { return canSeeSky(pos.above()) ? (isDay() ? 15 : 4) : 0; }

    public net.minecraft.world.level.material.FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /** The redstone power the block at pos sends in the given direction. */
    public int getSignal(BlockPos pos, net.minecraft.core.Direction direction) { return getBlockState(pos).getSignal(this, pos, direction); }

    /** Whether any neighbour sends power into the position. */
    public boolean hasNeighborSignal(BlockPos pos) {
        for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) {
            if (getSignal(pos.relative(d), d) > 0) return true;
        }
        return false;
    }

    /** Sounds are not played by the stand-in. */
    public void playSound(net.minecraft.world.entity.player.Player player, BlockPos pos, net.minecraft.sounds.SoundEvent sound,
                          net.minecraft.sounds.SoundSource source, float volume, float pitch) {}
    public void playSound(net.minecraft.world.entity.player.Player player, double x, double y, double z, net.minecraft.sounds.SoundEvent sound,
                          net.minecraft.sounds.SoundSource source, float volume, float pitch) {}
    public boolean isLoaded(BlockPos pos) { return true; }

    /** Whether the chunk is loaded, as {@link #isLoaded} says for its blocks. */
    @Override
    public boolean hasChunk(int chunkX, int chunkZ) { return isLoaded(new BlockPos(chunkX << 4, 0, chunkZ << 4)); }

    public net.minecraft.world.level.chunk.ChunkSource getChunkSource() { return new net.minecraft.world.level.chunk.ChunkSource(this); }

    /** What an explosion may break: NONE leaves the blocks. */
    public enum ExplosionInteraction { NONE, BLOCK, TNT }

    /** A blast with a damage source and rules; the stand-in's explosion keeps its own rules and hurts as any blast. */
    public Explosion explode(Entity source, net.minecraft.world.damagesource.DamageSource damageSource, ExplosionDamageCalculator calculator,
                             double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // The damage source, calculator and fire flag are dropped, so no fire is ever set, unlike
        // Minecraft.
        return explode(source, x, y, z, radius, interaction);
    }

    /** Particles are not drawn by the stand-in. */
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    /** A particle that, forced, shows however far the camera is. */
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {
        addParticle(particle, x, y, z, dx, dy, dz);
    }

    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        // Any interaction but NONE breaks blocks, and they drop nothing, unlike Minecraft's
        // game-rule drop decay.
        Explosion explosion = new Explosion(this, source, x, y, z, radius, interaction != ExplosionInteraction.NONE);
        if (!isClientSide) explosion.explode();
        return explosion;
    }

    /** Breaks the block as the world does (not a player): its drops when asked, then air. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) net.minecraft.world.level.block.Block.dropResources(state, this, pos, getBlockEntity(pos));
        // This always leaves air, so a waterlogged block leaves no water; Minecraft puts the
        // block's fluid in its place.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * Sets the state; a state of an entity block gets its new block entity, another state drops the old one. A changed
     * state is told it was placed, and with flag 1 the six neighbours hear of the change.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        if (!isClientSide) old.onRemove(this, pos, state, false);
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
        if (!isClientSide && old != state) {
            state.onPlace(this, pos, old, false);
            // Only flag 1 is read: flag 2 sends no client update, and neighbours get no shape
            // updates, which Minecraft runs unless flag 16 is set.
            if ((flags & 1) != 0) {
                net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.BlockEvent.NeighborNotifyEvent(this, pos, state));
                for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) {
                    BlockPos next = pos.relative(d);
                    getBlockState(next).handleNeighborChanged(this, next, state.getBlock(), pos, false);
                }
            }
        }
        // This is true even for an unchanged state or a position out of bounds, where Minecraft
        // returns false.
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    /** Every block entity of the level, for its chunks to list theirs. */
    public java.util.Collection<BlockEntity> blockEntitiesView() { return java.util.List.copyOf(blockEntities.values()); }

    public void setBlockEntity(BlockEntity be) {
        BlockEntity old = blockEntities.put(be.getBlockPos(), be);
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
        be.clearRemoved();
        be.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // This leaves air even for a waterlogged block and ignores isMoving; Minecraft leaves the
        // fluid and passes isMoving on.
        return setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
    }

    /** Ticks every block entity through its block's ticker. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        for (BlockEntity be : List.copyOf(blockEntities.values())) {
            if (be.isRemoved() || blockEntities.get(be.getBlockPos()) != be || !shouldTickBlocksAt(be.getBlockPos())) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (state.getBlock() instanceof EntityBlock eb) {
                var ticker = eb.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType) be.getType());
                if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
            }
        }
    }

    public boolean addFreshEntity(Entity entity) {
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(entity, this, false)).isCanceled()) return false;
        entity.setLevel(this);
        entities.add(entity);
        entity.onAddedToLevel();
        return true;
    }

    public List<Entity> getEntities() { return List.copyOf(entities); }

    /** The live entities but the one left out whose boxes overlap the area and that pass the filter. */
    public List<Entity> getEntities(Entity except, net.minecraft.world.phys.AABB area, java.util.function.Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, area, e -> e != except && filter.test(e));
    }

    /** The live entities of the class whose boxes overlap the area and that pass the filter. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, net.minecraft.world.phys.AABB area, java.util.function.Predicate<? super T> filter) {
        List<T> found = new java.util.ArrayList<>();
        for (Entity e : List.copyOf(entities)) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(area) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, net.minecraft.world.phys.AABB area) { return getEntitiesOfClass(type, area, e -> true); }

    /** Whether no block with collision stands in the box (the stand-in's blocks are whole cubes). */
    public boolean noCollision(Entity entity, net.minecraft.world.phys.AABB box) {
        // Only full-cube collision counts, so slabs and other partial shapes never block;
        // Minecraft also checks entity collisions and the world border.
        return blockPositions(box).noneMatch(pos -> getBlockState(pos).isCollisionShapeFullBlock(this, pos));
    }
    public java.util.stream.Stream<BlockState> getBlockStates(net.minecraft.world.phys.AABB box) { return blockPositions(box).map(this::getBlockState); }
    private static java.util.stream.Stream<BlockPos> blockPositions(net.minecraft.world.phys.AABB box) {
        int x0 = (int) Math.floor(box.minX), y0 = (int) Math.floor(box.minY), z0 = (int) Math.floor(box.minZ);
        int x1 = (int) Math.ceil(box.maxX) - 1, y1 = (int) Math.ceil(box.maxY) - 1, z1 = (int) Math.ceil(box.maxZ) - 1;
        List<BlockPos> all = new java.util.ArrayList<>();
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) all.add(new BlockPos(x, y, z));
        return all.stream();
    }
    public boolean hasChunkAt(BlockPos pos) { return isLoaded(pos); }
    /** The server running the level; none for a level of its own. */
    public net.minecraft.server.MinecraftServer getServer() { return null; }
    private final net.minecraft.world.level.border.WorldBorder worldBorder = new net.minecraft.world.level.border.WorldBorder();
    public net.minecraft.world.level.border.WorldBorder getWorldBorder() { return worldBorder; }
    public net.minecraft.world.damagesource.DamageSources damageSources() { return new net.minecraft.world.damagesource.DamageSources(); }

    /**
     * The first block with collision the ray meets (and, unless the context says NONE, a fluid), walked in 1/32-block
     * steps; the face is the side the ray came in by. A miss ends at the ray's end.
     */
    public net.minecraft.world.phys.BlockHitResult clip(ClipContext context) {
        net.minecraft.world.phys.Vec3 from = context.getFrom(), to = context.getTo(), d = to.subtract(from);
        // This samples points instead of walking the blocks exactly as Minecraft does, so a ray
        // can slip past a block corner, and partial shapes are passed through.
        int steps = Math.max(1, (int) Math.ceil(d.length() * 32));
        BlockPos last = BlockPos.containing(from);
        for (int i = 0; i <= steps; i++) {
            net.minecraft.world.phys.Vec3 at = from.add(d.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(at);
            BlockState state = getBlockState(pos);
            if (state.isCollisionShapeFullBlock(this, pos) || context.fluid() != ClipContext.Fluid.NONE && !state.getFluidState().isEmpty()) {
                net.minecraft.core.Direction face = pos.getY() != last.getY() ? (pos.getY() < last.getY() ? net.minecraft.core.Direction.UP : net.minecraft.core.Direction.DOWN)
                        : pos.getX() != last.getX() ? (pos.getX() < last.getX() ? net.minecraft.core.Direction.EAST : net.minecraft.core.Direction.WEST)
                        : pos.getZ() < last.getZ() ? net.minecraft.core.Direction.SOUTH : net.minecraft.core.Direction.NORTH;
                return new net.minecraft.world.phys.BlockHitResult(at, face, pos, false);
            }
            last = pos;
        }
        return net.minecraft.world.phys.BlockHitResult.miss(to, net.minecraft.core.Direction.UP, BlockPos.containing(to));
    }
    /** The entity with the network id, or null. */
    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id) return e;
        return null;
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        BlockState state = getBlockState(pos);
        return getCapability(capability, pos, state, state.hasBlockEntity() ? getBlockEntity(pos) : null, context);
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, BlockState state,
                                  BlockEntity blockEntity, C context) {
        return capability.getCapability(this, pos, state, blockEntity, context);
    }

    /** The player of the UUID in this level, or null. */
    public net.minecraft.world.entity.player.Player getPlayerByUUID(java.util.UUID id) {
        for (Entity e : entities) if (e instanceof net.minecraft.world.entity.player.Player p && p.getUUID().equals(id)) return p;
        return null;
    }

    /**
     * The game's guarded entity tick. A throw goes to the mod's hook on it (what a mixin into this method would call:
     * {@code WingmanTickGuard.handle}); when the hook does not take it, it goes on as the game's crash.
     */
    public <T extends Entity> void guardEntityTick(java.util.function.Consumer<T> tick, T entity) {
        try {
            tick.accept(entity);
        } catch (Throwable error) {
            if (!TickGuardHook.handled(entity, error)) {
                if (error instanceof RuntimeException r) throw r;
                if (error instanceof Error e) throw e;
                throw new IllegalStateException("Ticking entity", error);
            }
        }
    }

    /** The hook a mod's mixin sets into the guarded tick, found by its class name; none when the mod is absent. */
    private static final class TickGuardHook {
        private static final java.lang.invoke.MethodHandle HANDLE = find();

        private static java.lang.invoke.MethodHandle find() {
            try {
                return java.lang.invoke.MethodHandles.publicLookup().findStatic(
                        Class.forName("com.beldaria.singularity_iteration.common.armory.WingmanTickGuard"), "handle",
                        java.lang.invoke.MethodType.methodType(boolean.class, Object.class, Throwable.class));
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }

        static boolean handled(Object ticked, Throwable error) {
            try {
                return HANDLE != null && (boolean) HANDLE.invoke(ticked, error);
            } catch (Throwable t) {
                return false;
            }
        }
    }
}
