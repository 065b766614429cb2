// Stand-in for Minecraft's Block: a kind of block with its state definition and default state, its placement and breaking hooks, and its loot-table drops.
package net.minecraft.world.level.block;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block extends BlockBehaviour implements net.minecraft.world.level.ItemLike {
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create();
        defaultState = stateDefinition.any();
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) { defaultState = state; }

    public static final int UPDATE_NEIGHBORS = 1, UPDATE_CLIENTS = 2, UPDATE_ALL = 3, UPDATE_KNOWN_SHAPE = 16;

    /** Turns or mirrors the state; blocks with no direction keep it. */
    public BlockState rotate(BlockState state, net.minecraft.world.level.block.Rotation rotation) { return state; }
    public BlockState mirror(BlockState state, net.minecraft.world.level.block.Mirror mirror) { return state; }

    public final BlockState defaultBlockState() { return defaultState; }

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    @Override
    public Item asItem() { Item item = Item.byBlock(this); return item == null ? net.minecraft.world.item.Items.AIR : item; }

    public String getDescriptionId() {
        var id = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    /** The state a block item places; null refuses the placement. */
    public BlockState getStateForPlacement(net.minecraft.world.item.context.BlockPlaceContext context) { return defaultBlockState(); }

    /** After placement, with whoever placed it. */
    public void setPlacedBy(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, BlockState state,
                            net.minecraft.world.entity.LivingEntity placer, net.minecraft.world.item.ItemStack stack) {}

    /** Before a player's break removes the block. */
    public BlockState playerWillDestroy(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, BlockState state,
                                       net.minecraft.world.entity.player.Player player) { return state; }

    /**
     * After a player (not in creative) broke the block, with its removed block entity: drops what the block's
     * loot table gives. The stand-in reads no loot tables, so a block without its own override drops nothing.
     */
    public void playerDestroy(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player,
                              net.minecraft.core.BlockPos pos, BlockState state, net.minecraft.world.level.block.entity.BlockEntity blockEntity,
                              net.minecraft.world.item.ItemStack tool) {}

    /** The world broke the block: it drops what its loot table gives. */
    public static void dropResources(BlockState state, net.minecraft.world.level.LevelAccessor level, net.minecraft.core.BlockPos pos,
                                     net.minecraft.world.level.block.entity.BlockEntity blockEntity) {
        if (level instanceof net.minecraft.server.level.ServerLevel server) {
            for (var stack : getDrops(state, server, pos, blockEntity, null, net.minecraft.world.item.ItemStack.EMPTY)) popResource(server, pos, stack);
        }
    }

    /** What the block's loot table ({@code <namespace>:blocks/<path>}) gives for one break. */
    public static java.util.List<net.minecraft.world.item.ItemStack> getDrops(BlockState state, net.minecraft.server.level.ServerLevel level,
            net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.entity.BlockEntity blockEntity,
            net.minecraft.world.entity.Entity entity, net.minecraft.world.item.ItemStack tool) {
        var id = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (id == null) return java.util.List.of();
        var key = net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE, id.withPrefix("blocks/"));
        // The table is rolled with no context: position, block entity, breaker and tool are
        // ignored, though Minecraft's loot conditions read them.
        return level.getServer().reloadableRegistries().getLootTable(key).getRandomItems(level.random);
    }

    /** The experience a break gives (NeoForge's hook); plain blocks give none. */
    public int getExpDrop(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
                          net.minecraft.world.level.block.entity.BlockEntity blockEntity, net.minecraft.world.entity.Entity breaker,
                          net.minecraft.world.item.ItemStack tool) { return 0; }

    /** The state's number in the game's state table. */
    public static int getId(BlockState state) {
        // This is the block's registry id, so all states of one block share it; Minecraft numbers
        // each state.
        return state == null ? 0 : net.minecraft.core.registries.BuiltInRegistries.BLOCK.getId(state.getBlock());
    }

    /** Drops the stack as an item entity near the centre of the block. */
    public static void popResource(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.item.ItemStack stack) {
        if (level.isClientSide() || stack.isEmpty()) return;
        // The item always spawns at the exact centre, while Minecraft jitters the spawn point and
        // checks the doTileDrops game rule.
        level.addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
    }
}
