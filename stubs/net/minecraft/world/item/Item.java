// Stand-in for Minecraft's Item: a kind of item with its stack size.
package net.minecraft.world.item;

public class Item {
    public static class Properties {
        int maxStackSize = 64;

        public Properties stacksTo(int size) {
            maxStackSize = size;
            return this;
        }
    }

    private final int maxStackSize;

    public Item(Properties properties) { this.maxStackSize = properties.maxStackSize; }

    public int getDefaultMaxStackSize() { return maxStackSize; }
}
