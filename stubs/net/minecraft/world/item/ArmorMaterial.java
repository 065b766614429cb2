// Stand-in for Minecraft's ArmorMaterial: the defense of each armour piece of a material.
package net.minecraft.world.item;

import java.util.Map;

public record ArmorMaterial(Map<ArmorItem.Type, Integer> defense, float toughness, float knockbackResistance) {
    /** A texture layer of the worn armour. */
    public static final class Layer {}
}
