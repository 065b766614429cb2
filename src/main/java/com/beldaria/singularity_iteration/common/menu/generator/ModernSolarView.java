/*
 * Exposes read-only energy, maximum energy, generating state and live output.
 */
package com.beldaria.singularity_iteration.common.menu.generator;

public interface ModernSolarView {
    int getEnergy();

    int getMaxEnergy();

    boolean isGenerating();

    int getLiveOutput();
}
