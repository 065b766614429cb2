// Stand-in for Minecraft's BlockItem: the item that places a block, with the block entity data it carries.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() { return block; }

    @Override public String getDescriptionId() { return block.getDescriptionId(); }

    @Override
    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        return place(new net.minecraft.world.item.context.BlockPlaceContext(context));
    }

    /** Places the block, applies the stack's stored block entity data, lets the block see its placer, uses up one item. */
    public net.minecraft.world.InteractionResult place(net.minecraft.world.item.context.BlockPlaceContext context) {
        // Unlike Minecraft, this stub does not check that the state can survive at the spot or is
        // unobstructed, and it plays no placement sound and sends no game event.
        if (!context.canPlace()) return net.minecraft.world.InteractionResult.FAIL;
        net.minecraft.world.level.block.state.BlockState state = block.getStateForPlacement(context);
        if (state == null) return net.minecraft.world.InteractionResult.FAIL;
        net.minecraft.world.level.Level level = context.getLevel();
        net.minecraft.core.BlockPos pos = context.getClickedPos();
        ItemStack stack = context.getItemInHand();
        if (!level.setBlock(pos, state, 11)) return net.minecraft.world.InteractionResult.FAIL;
        updateCustomBlockEntityTag(level, context.getPlayer(), pos, stack);
        block.setPlacedBy(level, pos, state, context.getPlayer(), stack);
        if (context.getPlayer() == null || !context.getPlayer().isCreative()) stack.shrink(1);
        return net.minecraft.world.InteractionResult.sidedSuccess(level.isClientSide());
    }

    /** Merges the stack's BLOCK_ENTITY_DATA into the placed block entity when it names that block entity's type. */
    public static boolean updateCustomBlockEntityTag(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player,
                                                     net.minecraft.core.BlockPos pos, ItemStack stack) {
        net.minecraft.world.item.component.CustomData data = stack.get(net.minecraft.core.component.DataComponents.BLOCK_ENTITY_DATA);
        net.minecraft.world.level.block.entity.BlockEntity be = level.getBlockEntity(pos);
        // Unlike Minecraft, this stub skips the check that only a player who may use operator
        // blocks can set data on block entities that require it.
        if (data == null || be == null || level.isClientSide()) return false;
        var id = net.minecraft.core.registries.BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(be.getType());
        if (id == null || !id.toString().equals(data.getUnsafe().getString("id"))) return false;
        net.minecraft.nbt.CompoundTag tag = be.saveCustomOnly(level.registryAccess());
        net.minecraft.nbt.CompoundTag before = tag.copy();
        tag.merge(data.copyTag());
        tag.remove("id");
        if (tag.equals(before)) return false;
        be.loadCustomOnly(tag, level.registryAccess());
        be.setChanged();
        return true;
    }

    /** Stores block entity data on the stack, with the type's id; empty data removes it. */
    public static void setBlockEntityData(ItemStack stack, net.minecraft.world.level.block.entity.BlockEntityType<?> type,
                                          net.minecraft.nbt.CompoundTag tag) {
        if (tag.isEmpty()) {
            stack.remove(net.minecraft.core.component.DataComponents.BLOCK_ENTITY_DATA);
            return;
        }
        net.minecraft.nbt.CompoundTag data = tag.copy();
        data.putString("id", String.valueOf(net.minecraft.core.registries.BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type)));
        stack.set(net.minecraft.core.component.DataComponents.BLOCK_ENTITY_DATA, net.minecraft.world.item.component.CustomData.of(data));
    }
}
