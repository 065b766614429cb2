// Stand-in for Minecraft's ProjectileWeaponItem: an item that shoots ammunition (bows and crossbows).
package net.minecraft.world.item;

/**
 * Unlike Minecraft's, this declares no ammunition or range methods.
 */
public abstract class ProjectileWeaponItem extends Item {
    protected ProjectileWeaponItem(Item.Properties properties) {
        super(properties);
    }
}
