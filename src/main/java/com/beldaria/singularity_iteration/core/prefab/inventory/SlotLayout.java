/*
 * Keeps a machine's slot kinds in one fixed list whose order follows the builder calls, so each
 * slot's index is its place in that sequence. For example, input(2).battery().upgrade(4) gives
 * INPUT at 0 and 1, BATTERY at 2, and UPGRADE at 3 to 6.
 */
package com.beldaria.singularity_iteration.core.prefab.inventory;

import java.util.ArrayList;
import java.util.List;

/**
 * 机器槽位布局：按添加顺序排列的各类槽位（输入、电池、升级、附加）。
 */
public final class SlotLayout {
    private final List<SlotType> slots;

    private SlotLayout(List<SlotType> slots) {
        // The copy is immutable, so builder calls made after build() do not change a layout that
        // has already been built.
        this.slots = List.copyOf(slots);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Total number of slots. */
    public int size() {
        return slots.size();
    }

    /** The kind of the slot at the index. */
    public SlotType type(int slot) {
        // An index outside 0..size()-1 throws from List.get.
        return slots.get(slot);
    }

    public static final class Builder {
        private final List<SlotType> slots = new ArrayList<>();

        /**
         * A count of zero or less adds no slots.
         */
        private Builder add(SlotType type, int count) {
            for (int i = 0; i < count; i++) {
                slots.add(type);
            }
            return this;
        }

        public Builder input(int count) {
            return add(SlotType.INPUT, count);
        }

        public Builder battery() {
            return add(SlotType.BATTERY, 1);
        }

        public Builder upgrade(int count) {
            return add(SlotType.UPGRADE, count);
        }

        public Builder extra(int count) {
            return add(SlotType.EXTRA, count);
        }

        public SlotLayout build() {
            return new SlotLayout(slots);
        }
    }
}
