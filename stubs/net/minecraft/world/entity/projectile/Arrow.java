// Stand-in for Minecraft's Arrow: the plain arrow a bow or crossbow shoots.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    static final EntityType<Arrow> TYPE = new EntityType<>("minecraft:arrow");

    public Arrow(Level level, LivingEntity owner, ItemStack pickupStack) {
        super(TYPE, owner, level, pickupStack);
    }
}
