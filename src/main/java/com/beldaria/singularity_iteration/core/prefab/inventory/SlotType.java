/*
 * Machine slot kinds; a slot's kind decides which items it accepts.
 */
package com.beldaria.singularity_iteration.core.prefab.inventory;

/**
 * 槽位类型：SlotLayout 按这些类型分配机器的槽位。
 */
public enum SlotType {
    INPUT,
    BATTERY,
    UPGRADE,
    EXTRA
}
