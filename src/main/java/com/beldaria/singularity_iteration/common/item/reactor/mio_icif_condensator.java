package com.beldaria.singularity_iteration.common.item.reactor;

import com.beldaria.singularity_iteration.common.item.component.ReactorComponentData;
import com.beldaria.singularity_iteration.common.registry.mio_icif_data_components;
import com.beldaria.singularity_iteration.core.api.reactor.ReactorComponentType;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Condensator: soaks up heat (drawing {@code absorption} from the hull each cycle) until it is
 * full, and never melts; redstone and lapis take {@code redstoneRepair} and {@code lapisRepair}
 * of its heat away again.
 */
public class mio_icif_condensator extends mio_icif_reactor {
    private final int maxHeat;
    protected final int absorption;
    protected final int redstoneRepair;
    protected final int lapisRepair;

    public mio_icif_condensator(Properties properties, int maxHeat, int absorption, int redstoneRepair, int lapisRepair) {
        // A condensator's heat limit is also its item capacity, so a new one starts with 0 of
        // maxHeat stored.
        super(properties, maxHeat, ReactorComponentType.CONDENSATOR, true, true);
        this.maxHeat = maxHeat;
        this.absorption = absorption;
        this.redstoneRepair = redstoneRepair;
        this.lapisRepair = lapisRepair;
    }

    public int getMaxHeatStorage() {
        return maxHeat;
    }

    public int getStoredHeat(ItemStack stack) {
        ReactorComponentData data = stack.get(mio_icif_data_components.REACTOR_COMPONENT_DATA.get());
        // A stack with no component data reads as holding no heat.
        return data == null ? 0 : data.storedValue();
    }

    /**
     * Heat is stored as given, without clamping to maxHeat. A stack with no data is first given a
     * fresh (0, maxHeat) record, so its limit is kept.
     */
    public void setStoredHeat(ItemStack stack, int heat) {
        stack.set(mio_icif_data_components.REACTOR_COMPONENT_DATA.get(),
                stack.getOrDefault(mio_icif_data_components.REACTOR_COMPONENT_DATA.get(), new ReactorComponentData(0, maxHeat))
                        .withStoredValue(heat));
    }

    /** The heat one repair item takes off: redstone or lapis by this condensator's figures, else 0. */
    public int getRepair(ItemStack material) {
        // Any other item repairs nothing, so 0 here can stand for "not a repair item".
        return material.is(Items.REDSTONE) ? redstoneRepair : material.is(Items.LAPIS_LAZULI) ? lapisRepair : 0;
    }
}
