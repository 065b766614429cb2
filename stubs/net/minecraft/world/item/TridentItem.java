// Stand-in for Minecraft's TridentItem: the trident, held for melee or thrown.
package net.minecraft.world.item;

/**
 * Unlike Minecraft's, this declares no throwing, riptide or damage behaviour.
 */
public class TridentItem extends Item {
    public TridentItem(Item.Properties properties) {
        super(properties);
    }
}
