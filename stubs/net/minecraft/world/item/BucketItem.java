// Stand-in for Minecraft's BucketItem: a bucket holding one fluid (the empty bucket holds none).
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    public final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }
}
