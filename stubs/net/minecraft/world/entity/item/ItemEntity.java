// Stand-in for Minecraft's ItemEntity: a stack lying or flying in the world; moves by its motion with gravity and drag, stopped by whole blocks.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private ItemStack item;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(EntityType.ITEM, level);
        setPos(x, y, z);
        item = stack;
        setDeltaMovement(new Vec3(level.random.nextDouble() * 0.2 - 0.1, 0.2, level.random.nextDouble() * 0.2 - 0.1));
    }

    public ItemStack getItem() { return item; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }
    /** The stand-in's items never despawn, so there is no age to lift. */
    public void setUnlimitedLifetime() {}

    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
        Vec3 motion = getDeltaMovement().add(0, -0.04, 0);
        Vec3 next = position().add(motion);
        BlockPos into = new BlockPos((int) Math.floor(next.x), (int) Math.floor(next.y), (int) Math.floor(next.z));
        // Any full block ahead stops all motion; Minecraft's item slides along the face it meets.
        if (level().getBlockState(into).isCollisionShapeFullBlock(level(), into)) {
            setDeltaMovement(Vec3.ZERO);
        } else {
            setPos(next.x, next.y, next.z);
            setDeltaMovement(motion.scale(0.98));
        }
    }
}
