/*
 * Reactor component that wears out by pulses, tracked in the stack's ReactorComponentData, where
 * storedValue counts up toward maxValue. The pulse limit goes to mio_icif_reactor and is also kept
 * here. getRemainingPulses, consumePulses and isDepleted all read the same data component. The
 * tooltip adds remaining pulses over the limit below the superclass's lines.
 */
package com.beldaria.singularity_iteration.common.item.reactor;

import com.beldaria.singularity_iteration.common.item.component.ReactorComponentData;
import com.beldaria.singularity_iteration.common.registry.mio_icif_data_components;
import com.beldaria.singularity_iteration.core.api.reactor.ReactorComponentType;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class mio_icif_neutron_reflector extends mio_icif_reactor {

    private final int maxPulses;

    public mio_icif_neutron_reflector(Properties properties, int maxPulses) {
        super(properties, maxPulses, ReactorComponentType.NEUTRON_REFLECTOR, false, true);
        this.maxPulses = maxPulses;
    }

    public int getMaxPulses() { return maxPulses; }

    public int getRemainingPulses(ItemStack stack) {
        ReactorComponentData data = stack.get(mio_icif_data_components.REACTOR_COMPONENT_DATA.get());
        // A stack without the component is shown as unused, with the full limit left.
        if (data == null) { return maxPulses; }
        return data.getRemaining();
    }

    public boolean consumePulses(ItemStack stack, int amount) {
        ReactorComponentData data = stack.get(mio_icif_data_components.REACTOR_COMPONENT_DATA.get());
        // With no data nothing is recorded, and true is returned, the same result as a reflector
        // that has just worn out.
        if (data == null) { return true; }
        int newStored = data.storedValue() + amount;
        // Reaching or passing the limit clamps the stored count to maxValue and empties the stack.
        // For example, 9995 of 10000 plus 10 stores 10000 and sets the count to 0.
        if (newStored >= data.maxValue()) {
            stack.set(mio_icif_data_components.REACTOR_COMPONENT_DATA.get(), data.withStoredValue(data.maxValue()));
            stack.setCount(0);
            return true;
        } else {
            stack.set(mio_icif_data_components.REACTOR_COMPONENT_DATA.get(), data.withStoredValue(newStored));
            return false;
        }
    }

    @Override
    public boolean isDepleted(ItemStack stack) {
        ReactorComponentData data = stack.get(mio_icif_data_components.REACTOR_COMPONENT_DATA.get());
        // Unlike getRemainingPulses, this treats a stack with no data as depleted.
        return data == null || data.isDepleted();
    }

    @Override
    public boolean isBarVisible(ItemStack stack) { return true; }

    /**
     * The bar is a fixed green whatever the wear. Only its length depends on the stack.
     */
    @Override
    public int getBarColor(ItemStack stack) { return 0x00FF00; }

    @Override
    public void appendHoverText(
            ItemStack stack, TooltipContext context,
            List<Component> tooltipComponents, TooltipFlag tooltipFlag
    ) {
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
        tooltipComponents.add(
                Component.translatable("item.mio_icif.reactor.component.remaining_pulses",
                        getRemainingPulses(stack), this.maxPulses).withStyle(ChatFormatting.GRAY)
        );
    }
}
