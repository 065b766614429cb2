// Stand-in for Minecraft's ClientTooltipComponent: one part of a tooltip as the client draws it; create goes through NeoForge's registered factories.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

public interface ClientTooltipComponent {
    static ClientTooltipComponent create(TooltipComponent data) {
        return net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent.create(data);
    }

    int getHeight();

    int getWidth(Font font);

    default void renderImage(Font font, int x, int y, GuiGraphics graphics) {}
}
