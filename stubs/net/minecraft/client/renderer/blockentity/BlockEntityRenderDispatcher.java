// Stand-in for Minecraft's BlockEntityRenderDispatcher: the client's block-entity renderers (nothing is rendered).
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {
    private final java.util.Map<net.minecraft.world.level.block.entity.BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new java.util.HashMap<>();

    public void register(net.minecraft.world.level.block.entity.BlockEntityType<?> type, BlockEntityRenderer<?> renderer) { renderers.put(type, renderer); }

    /** The renderer registered for the block entity's type, or null. */
    @SuppressWarnings("unchecked")
    public <T extends net.minecraft.world.level.block.entity.BlockEntity> BlockEntityRenderer<T> getRenderer(T blockEntity) {
        return (BlockEntityRenderer<T>) renderers.get(blockEntity.getType());
    }
}
