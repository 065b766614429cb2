// Stand-in for Ponder's PonderPalette: the named colours of outlines, lines and text boxes.
package net.createmod.ponder.api;

public enum PonderPalette {
    /**
     * Three colours only; Ponder's palette also has GREEN and WHITE.
     */
    RED, BLUE, OUTPUT
}
