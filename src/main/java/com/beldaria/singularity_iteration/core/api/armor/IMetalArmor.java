package com.beldaria.singularity_iteration.core.api.armor;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * 金属甲部件实现的核心接口。
 *
 * <p>Usage (third-party mod):
 * <pre>{@code
 * if (stack.getItem() instanceof IMetalArmor armor) {
 *     if (armor.isMetalArmor(stack, player)) {
 *         // apply metallic behaviour
 *     }
 * }
 * }</pre>
 */
public interface IMetalArmor {

    /**
     * @param stack the ItemStack to check
     * @param wearer the entity holding/wearing the item
     * @return true if this stack counts as metal armor
     */
    boolean isMetalArmor(ItemStack stack, Entity wearer);
}
