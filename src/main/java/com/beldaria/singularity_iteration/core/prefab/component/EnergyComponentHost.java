/*
 * Lets a block hand out the energy component it holds.
 */
package com.beldaria.singularity_iteration.core.prefab.component;

/**
 * 持有能量组件的方块。
 */
public interface EnergyComponentHost {
    EnergyComponent energyComponent();
}
