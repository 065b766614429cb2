// Stand-in for Minecraft's TooltipComponent: the data of a tooltip picture, turned into a client component by a registered factory.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
