// Stand-in for Minecraft's Items: the vanilla items the host needs (registered by Bootstrap).
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluids;

public final class Items {
    private Items() {}

    public static final Item AIR = new Item(new Item.Properties());
    public static final Item BUCKET = new BucketItem(Fluids.EMPTY, new Item.Properties().stacksTo(16));
    public static final Item REDSTONE = new Item(new Item.Properties());
    public static final Item LAPIS_LAZULI = new Item(new Item.Properties());
    public static final Item WATER_BUCKET = new BucketItem(Fluids.WATER, new Item.Properties().craftRemainder(BUCKET).stacksTo(1));
}
