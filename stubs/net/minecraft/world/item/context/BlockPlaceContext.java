// Stand-in for Minecraft's BlockPlaceContext: where a block item places its block (the clicked block if replaceable, else the next one) and how the player faces.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos placeAt;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        BlockPos clicked = context.getClickedPos();
        // Ignores the held item; Minecraft checks canBeReplaced with this context.
        placeAt = getLevel().getBlockState(clicked).canBeReplaced() ? clicked : clicked.relative(getClickedFace());
    }

    @Override public BlockPos getClickedPos() { return placeAt; }

    public boolean canPlace() { return getLevel().getBlockState(placeAt).canBeReplaced(); }

    /** The horizontal direction the player faces. */
    public Direction getHorizontalDirection() {
        return getPlayer() == null ? Direction.NORTH : getPlayer().getDirection();
    }

    /** The axis direction the player looks along most. */
    public Direction getNearestLookingDirection() {
        return getPlayer() == null ? Direction.NORTH : getPlayer().getNearestViewDirection();
    }
}
