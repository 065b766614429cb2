package com.beldaria.singularity_iteration.common.item.lathe;

import com.beldaria.singularity_iteration.core.api.item.ILatheItem;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Turning blanks: a bar the lathe cuts down position by position. The profile is kept on the
 * stack as its numeric state (one hex digit per position); a fresh blank is uncut, every position
 * at the material's full width.
 */
public class LatheTurningBlanksItem extends Item implements ILatheItem {
    private static final String STATE = "state";
    /**
     * Five positions of four bits each use 20 bits, which fits in an int.
     */
    public static final int POSITIONS = 5;

    /** The blanks' materials: full width, name, the name in translation keys, and hardness. */
    public enum LatheMaterial {
        WOOD(5, "wood", "wooden_turning_blanks", 1),
        IRON(5, "iron", "iron_turning_blanks", 2);

        /**
         * At most 15, since each position is stored in one hex digit.
         */
        public final int width;
        public final String name;
        public final String internalName;
        public final int hardness;

        LatheMaterial(int width, String name, String internalName, int hardness) {
            this.width = width;
            this.name = name;
            this.internalName = internalName;
            this.hardness = hardness;
        }
    }

    private final LatheMaterial material;

    public LatheTurningBlanksItem(Properties properties, LatheMaterial material) {
        super(properties);
        this.material = material;
    }

    public LatheMaterial getMaterial() {
        return material;
    }

    /** Packs the five positions into one number, the first position in the highest hex digit: 5-4-3-2-1 is 0x54321. */
    public static int getNumericState(int[] state) {
        int value = 0;
        for (int i = 0; i < POSITIONS; i++) {
            // The mask wraps any value above 15 (16 becomes 0). The array needs at least five
            // entries.
            value = (value << 4) | (state[i] & 0xF);
        }
        return value;
    }

    /** A copy of the blanks stack with the given profile. */
    public static ItemStack getStackForState(ItemStack stack, int[] state) {
        ItemStack out = stack.copy();
        CustomData data = out.get(DataComponents.CUSTOM_DATA);
        CompoundTag tag = data == null ? new CompoundTag() : data.copyTag();
        // Other keys in the custom data are kept.
        tag.putInt(STATE, getNumericState(state));
        out.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return out;
    }

    @Override
    public int[] getCurrentState(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        int[] state = new int[POSITIONS];
        // Having no key means uncut, which is 5-5-5-5-5 for both materials. A stored 0 is a
        // different state: every position fully cut.
        if (data == null || !data.contains(STATE)) {
            // An uncut blank: every position at full width.
            Arrays.fill(state, material.width);
            return state;
        }
        int value = data.copyTag().getInt(STATE);
        // Fills from the last position upward, the inverse of getNumericState: 0x54321 becomes [5,
        // 4, 3, 2, 1].
        for (int i = POSITIONS - 1; i >= 0; i--) {
            state[i] = value & 0xF;
            value >>>= 4;
        }
        return state;
    }

    @Override
    public int getWidth(ItemStack stack) {
        return material.width;
    }

    @Override
    public ResourceLocation getTexture(ItemStack stack) {
        return ResourceLocation.fromNamespaceAndPath("mio_icif", "textures/item/lathe/" + material.internalName + ".png");
    }

    @Override
    public int getHardness(ItemStack stack) {
        return material.hardness;
    }

    /** The profile preview; the client draws it through ClientLatheProfileTooltip. */
    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        // A copy, so later changes to the stack do not alter the preview.
        return Optional.of(new LatheProfileTooltip(stack.copy()));
    }
}
