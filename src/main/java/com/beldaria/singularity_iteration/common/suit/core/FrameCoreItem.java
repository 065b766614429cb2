/*
 * Item for one frame core, fixed by the constructor, capped at one per stack and rated epic for
 * the propulsion core and the elite solar array, rare for the rest. Its tooltip is built from
 * translation keys derived from the core: the description, the socket, the rates for solar cores,
 * a burst line for the propulsion core, and a closing station line.
 */
package com.beldaria.singularity_iteration.common.suit.core;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;

/**
 * The physical core item, one class for all cores. Stacks to one; the tooltip
 * shows the description, the socket and, for solar cores, their rates.
 */
public class FrameCoreItem extends Item {

    private final FrameCore core;

    public FrameCoreItem(FrameCore core, Properties properties) {
        super(properties.stacksTo(1).rarity(core == FrameCore.PROPULSION || core == FrameCore.SOLAR_ARRAY_3
                ? Rarity.EPIC
                : Rarity.RARE));
        this.core = core;
    }

    public FrameCore core() {
        return core;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(core.descriptionKey()).withStyle(ChatFormatting.GRAY));
        // Solar arrays I and II use the plain socket, every other core the quantum one.
        String socket = core != FrameCore.SOLAR_ARRAY_3 && core.isSolar()
                ? core.slot().getName()
                : "quantum_" + core.slot().getName();
        // The socket name is appended to the key prefix; for example, GRAVITON on CHEST gives
        // "core.mio_icif.socket.quantum_chest", and SOLAR_ARRAY_1 gives
        // "core.mio_icif.socket.head".
        tooltip.add(Component.translatable("core.mio_icif.tooltip.socket",
                        Component.translatable("core.mio_icif.socket." + socket))
                .withStyle(ChatFormatting.DARK_AQUA));
        if (core.isSolar()) {
            // Day and night rates are passed as raw ints, while the transfer limit is formatted
            // with grouping commas under Locale.ROOT, so 10000 shows as "10,000" whatever the
            // player's locale.
            tooltip.add(Component.translatable("core.mio_icif.tooltip.solar",
                            core.solarDay(), core.solarNight(),
                            String.format(Locale.ROOT, "%,d", core.transferLimit()))
                    .withStyle(ChatFormatting.YELLOW));
        }
        if (core == FrameCore.PROPULSION) {
            tooltip.add(Component.translatable("core.mio_icif.tooltip.burst")
                    .withStyle(ChatFormatting.GOLD));
        }
        tooltip.add(Component.translatable("core.mio_icif.tooltip.station")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
