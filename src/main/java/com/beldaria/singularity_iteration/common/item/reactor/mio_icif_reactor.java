/*
 * Gives each reactor component item its starting data and reads that data back for the durability
 * bar and the tooltip. The constructor passes its properties through fresh, which attaches a full
 * FuelRodDurability to a fuel rod or a zero ReactorComponentData to any other part with a positive
 * capacity. Parts with capacity zero get neither. isDepleted, used, the bar methods and the
 * tooltip read those same components from the stack, so a stack without its component falls back:
 * a rod counts as fully used and depleted, and any other part counts as unused.
 */
package com.beldaria.singularity_iteration.common.item.reactor;

import com.beldaria.singularity_iteration.common.item.component.FuelRodDurability;
import com.beldaria.singularity_iteration.common.item.component.ReactorComponentData;
import com.beldaria.singularity_iteration.common.registry.mio_icif_data_components;
import com.beldaria.singularity_iteration.core.api.reactor.ReactorComponentType;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * 反应堆组件物品：燃料棒带着剩余燃料（{@link FuelRodDurability}），其余有容量的组件带着
 * 已存的热量或已受的脉冲（{@link ReactorComponentData}），新物品从满燃料或零开始。
 */
public class mio_icif_reactor extends Item {
    /**
     * Besides sizing the starting data, a capacity of zero hides the durability bar entirely.
     */
    private final int capacity;
    private final ReactorComponentType type;
    private final boolean storesHeat;
    private final boolean reactorPart;

    /**
     * {@code capacity} is the cycles of fuel a rod lasts, the heat a part holds or the pulses a
     * reflector takes; {@code storesHeat} marks a part whose data is heat; {@code reactorPart}
     * lets the item into a reactor's component slots.
     */
    public mio_icif_reactor(Properties properties, int capacity, ReactorComponentType type, boolean storesHeat,
                            boolean reactorPart) {
        super(fresh(properties, capacity, type));
        this.capacity = capacity;
        this.type = type;
        this.storesHeat = storesHeat;
        this.reactorPart = reactorPart;
    }

    /**
     * Static because it runs inside the super call, before any field is set. Example: a rod of
     * capacity 20000 starts with FuelRodDurability(20000, 20000), a full rod.
     */
    private static Properties fresh(Properties properties, int capacity, ReactorComponentType type) {
        if (type == ReactorComponentType.FUEL_ROD) {
            return properties.component(mio_icif_data_components.FUEL_ROD_DURABILITY.get(), new FuelRodDurability(capacity, capacity));
        }
        // A non-rod with capacity zero gets no data component, so used returns 0 for it.
        return capacity > 0
                ? properties.component(mio_icif_data_components.REACTOR_COMPONENT_DATA.get(), new ReactorComponentData(0, capacity))
                : properties;
    }

    public boolean isReactorPart() {
        return reactorPart;
    }

    /** A fuel rod is depleted once its fuel is gone; other parts never are. */
    public boolean isDepleted(ItemStack stack) {
        if (type != ReactorComponentType.FUEL_ROD) {
            return false;
        }
        FuelRodDurability fuel = stack.get(mio_icif_data_components.FUEL_ROD_DURABILITY.get());
        // A rod stack missing its fuel component is treated as spent.
        return fuel == null || fuel.remaining() <= 0;
    }

    /** Used fraction: fuel burnt, heat held or pulses taken. */
    private double used(ItemStack stack) {
        if (type == ReactorComponentType.FUEL_ROD) {
            FuelRodDurability fuel = stack.get(mio_icif_data_components.FUEL_ROD_DURABILITY.get());
            // Example: 5000 left of 20000 gives 1 - 0.25 = 0.75 used. A missing component or a max
            // of zero counts as fully used (1), and the division by zero is never reached.
            return fuel == null || fuel.maxUses() <= 0 ? 1 : 1 - (double) fuel.remaining() / fuel.maxUses();
        }
        ReactorComponentData data = stack.get(mio_icif_data_components.REACTOR_COMPONENT_DATA.get());
        // Example: 2500 of 10000 heat gives 0.25. A missing component or a max of zero gives 0
        // here, the opposite default to rods.
        return data == null || data.maxValue() <= 0 ? 0 : (double) data.storedValue() / data.maxValue();
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // New stacks show no bar, because a full rod and a part at zero both have used 0.
        return capacity > 0 && used(stack) > 0;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // The bar is 13 pixels wide at most and shrinks as the stack is used. Math.min keeps a
        // value above max from giving a negative width. Example: used 0.75 gives round(13 × 0.25)
        // = round(3.25) = 3.
        return (int) Math.round(13.0 * (1 - Math.min(1, used(stack))));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // Only fuel rods and parts with storesHeat add a line. Any other part adds nothing, even
        // when it carries data.
        if (type == ReactorComponentType.FUEL_ROD) {
            FuelRodDurability fuel = stack.get(mio_icif_data_components.FUEL_ROD_DURABILITY.get());
            if (fuel != null) {
                tooltipComponents.add(Component.translatable("item.mio_icif.reactor.component.fuel",
                        fuel.remaining(), fuel.maxUses()).withStyle(ChatFormatting.GRAY));
            }
        } else if (storesHeat) {
            ReactorComponentData data = stack.get(mio_icif_data_components.REACTOR_COMPONENT_DATA.get());
            if (data != null) {
                tooltipComponents.add(Component.translatable("item.mio_icif.reactor.component.heat",
                        data.storedValue(), data.maxValue()).withStyle(ChatFormatting.GRAY));
            }
        }
    }
}
