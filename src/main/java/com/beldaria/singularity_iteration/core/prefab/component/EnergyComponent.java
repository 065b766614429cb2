package com.beldaria.singularity_iteration.core.prefab.component;

/**
 * 方块持有的能量组件（EnergyComponentHost 返回的类型）。
 */
public class EnergyComponent {
}
