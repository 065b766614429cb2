// Stand-in for Minecraft's Containers: drops stacks into the world as item entities.
package net.minecraft.world;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {}

    /** Drops the stack at the position, split into pieces of at most a full stack. */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        while (!stack.isEmpty()) {
            // Whole stacks at the exact spot; the game scatters random pieces.
            level.addFreshEntity(new ItemEntity(level, x, y, z, stack.split(stack.getMaxStackSize())));
        }
    }
}
