// Stand-in for Minecraft's ArmorMaterial: the defense of each armour piece of a material, its enchantability,
// equip sound, repair ingredient, worn texture layers, toughness and knockback resistance.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.crafting.Ingredient;

public record ArmorMaterial(Map<ArmorItem.Type, Integer> defense, int enchantmentValue, Holder<SoundEvent> equipSound,
                            Supplier<Ingredient> repairIngredient, List<Layer> layers, float toughness, float knockbackResistance) {
    /** A texture layer of the worn armour, named by its asset. */
    public record Layer(ResourceLocation assetName) {}
}
