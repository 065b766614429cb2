package com.beldaria.singularity_iteration.core.api.tool;

/**
 * An electric tool that the tool-toggle key switches on and off. While one is held in either hand, a press of a key
 * the tool toggle shares with the command wheel belongs to the tool (see {@code CommandWheelClient}).
 */
public interface ToggleableElectricTool {
}
