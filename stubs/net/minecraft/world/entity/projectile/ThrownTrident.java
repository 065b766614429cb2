// Stand-in for Minecraft's ThrownTrident: a thrown trident, an arrow of eight base damage carrying its item.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ThrownTrident extends AbstractArrow {
    private static final EntityType<ThrownTrident> TYPE = new EntityType<>("minecraft:trident");

    public ThrownTrident(Level level, LivingEntity owner, ItemStack trident) {
        super(TYPE, owner, level, trident);
    }

    @Override
    protected double getBaseDamage() { return 8.0; }
}
