package com.beldaria.singularity_iteration.common.suit;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** The item form of a built-in unit at one tier; the module station installs it on a suit piece. */
public class SuitModuleItem extends Item {
    /** The burst key names for the tooltip; the client sets it to its key mappings. */
    public static Supplier<String> ACTION_KEYS = () -> "V/B";

    private final SuitModuleType type;
    private final int tier;

    public SuitModuleItem(SuitModuleType type, int tier, Properties properties) {
        // A unit item stacks to 16, whatever the properties passed in say.
        super(properties.stacksTo(16));
        this.type = type;
        this.tier = tier;
    }

    public SuitModuleType type() { return type; }

    public int tier() { return tier; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(type.descriptionKey()).withStyle(ChatFormatting.GRAY));
        // Only units with a default burst, the nano units given one, show the key line.
        if (type.burst() != null) {
            tooltip.add(Component.translatable("module.mio_icif.tooltip.burst", ACTION_KEYS.get()).withStyle(ChatFormatting.GOLD));
        }
        tooltip.add(Component.translatable("module.mio_icif.tooltip.station").withStyle(ChatFormatting.DARK_GRAY));
    }
}
