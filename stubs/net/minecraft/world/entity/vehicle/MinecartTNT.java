// Stand-in for Minecraft's MinecartTNT: a TNT cart, primed with a fuse once lit (-1 while unlit).
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MinecartTNT extends Entity {
    private int fuse = -1;

    public MinecartTNT(EntityType<? extends MinecartTNT> type, Level level) { super(type, level); }

    public void primeFuse() { fuse = 80; }
    public boolean isPrimed() { return fuse > -1; }
    public int getFuse() { return fuse; }
}
