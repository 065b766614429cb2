// Stand-in for Minecraft's BlockItem: the item that places a block.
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

    /** A block item is named after its block: block.<namespace>.<path with dots>. */
    @Override
    public String getDescriptionId() {
        var id = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block);
        return id == null ? super.getDescriptionId() : "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
}
