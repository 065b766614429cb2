/*
 * Tags each upgrade item with an UpgradeType, and each type names one UpgradableProperty: the
 * overclocker maps to processing and pulling maps to item consuming. A machine accepts an upgrade
 * when its set of properties contains that property.
 */
package com.beldaria.singularity_iteration.common.item.upgrade;

import com.beldaria.singularity_iteration.core.api.upgrade.tile.UpgradableProperty;

import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * 机器升级：每种升级作用于机器的一种可升级属性，机器只接受适合其属性的升级。
 */
public class mio_icif_upgrade extends Item {
    public enum UpgradeType {
        OVERCLOCKER(UpgradableProperty.PROCESSING),
        PULLING(UpgradableProperty.ITEM_CONSUMING);

        private final UpgradableProperty property;

        UpgradeType(UpgradableProperty property) {
            this.property = property;
        }
    }

    private final UpgradeType type;

    public mio_icif_upgrade(Properties properties, UpgradeType type) {
        super(properties);
        this.type = type;
    }

    public UpgradeType getLocalUpgradeType() {
        return type;
    }

    /** Whether this upgrade acts on one of the machine's properties. */
    public boolean isSuitableFor(ItemStack stack, Set<UpgradableProperty> properties) {
        // The answer depends on the type alone, so every stack of one item answers the same. An
        // empty property set accepts no upgrade.
        return properties.contains(type.property);
    }
}
