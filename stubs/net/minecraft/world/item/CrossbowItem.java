// Stand-in for Minecraft's CrossbowItem: the crossbow, a projectile weapon.
package net.minecraft.world.item;

public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }
}
