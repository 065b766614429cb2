/*
 * Defines a battery item whose storage and charging come from AbstractBattery, and adds only a
 * texture prefix. The shorter constructors fill in defaults and call longer ones in turn, so every
 * path ends at the seven-argument constructor, which passes the values up and records the prefix.
 */
package com.beldaria.singularity_iteration.common.item.normal;

import com.beldaria.singularity_iteration.core.api.item.IEnergyDistributable;
import com.beldaria.singularity_iteration.core.prefab.item.AbstractBattery;

@Deprecated
public class mio_icif_bat extends AbstractBattery implements IEnergyDistributable {

    @SuppressWarnings("unused")
    public static final long MAX_ENERGY = 10000;

    private final String texturePrefix;

    /**
     * With no arguments the battery holds 10000, starts full and charges at that same 10000.
     */
    public mio_icif_bat(Properties properties) { this(properties, MAX_ENERGY, MAX_ENERGY, "item_bat", MAX_ENERGY); }

    public mio_icif_bat(Properties properties, long initialEnergy) { this(properties, MAX_ENERGY, initialEnergy, "item_bat", MAX_ENERGY); }

    /**
     * Capacity doubles as the charge rate here, so a capacity of 500 also gives a rate of 500.
     */
    public mio_icif_bat(Properties properties, long maxEnergy, long initialEnergy) { this(properties, maxEnergy, initialEnergy, "item_bat", maxEnergy); }

    public mio_icif_bat(Properties properties, long maxEnergy, long initialEnergy, String texturePrefix) { this(properties, maxEnergy, initialEnergy, texturePrefix, maxEnergy); }

    public mio_icif_bat(Properties properties, long maxEnergy, long initialEnergy, String texturePrefix, long chargeRate) { this(properties, maxEnergy, initialEnergy, texturePrefix, chargeRate, 1); }

    /**
     * The empty-stack size defaults to the same value as the full-stack size.
     */
    public mio_icif_bat(Properties properties, long maxEnergy, long initialEnergy, String texturePrefix, long chargeRate, int maxStackSize) { this(properties, maxEnergy, initialEnergy, texturePrefix, chargeRate, maxStackSize, maxStackSize);}

    public mio_icif_bat(Properties properties, long maxEnergy, long initialEnergy, String texturePrefix, long chargeRate, int maxStackSize, int emptyStackSize) {
        super(properties, maxEnergy, initialEnergy, chargeRate, maxStackSize, emptyStackSize);
        this.texturePrefix = texturePrefix;
    }

    public String getTexturePrefix() { return texturePrefix; }

}
