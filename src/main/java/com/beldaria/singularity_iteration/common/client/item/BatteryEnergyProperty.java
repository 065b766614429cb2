/*
 * Maps a battery stack's charge fraction to one of five item-property steps, 0 through 4, so the
 * client can choose a model by charge level; a stack not recognised as a battery reads as 0.
 */
package com.beldaria.singularity_iteration.common.client.item;

import javax.annotation.Nullable;

import com.beldaria.singularity_iteration.core.api.MioIcifAPI;
import com.beldaria.singularity_iteration.core.api.item.IItemAPI;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class BatteryEnergyProperty implements ItemPropertyFunction {

    @Override
    public float call(
            ItemStack stack,
            @Nullable ClientLevel level,
            @Nullable LivingEntity entity,
            int seed
    ) {
        IItemAPI api = MioIcifAPI.instance().getItemAPI();
        if (api.isBattery(stack)) {
            long energy = api.getBatteryStored(stack);
            long maxEnergy = api.getBatteryCapacity(stack);
            // A capacity of zero or less gives 0 instead of dividing by zero. Each band's upper
            // edge is inclusive, so exactly 0.2 still returns 0. For example, 750 of 1000 stored
            // gives 0.75 and returns 3.
            float percentage = maxEnergy > 0 ? (float) energy / maxEnergy : 0.0f;

            if (percentage <= 0.2f) {
                return 0.0f;
            } else if (percentage <= 0.4f) {
                return 1.0f;
            } else if (percentage <= 0.6f) {
                return 2.0f;
            } else if (percentage <= 0.8f) {
                return 3.0f;
            } else {
                return 4.0f;
            }
        }

        return 0.0f;
    }
}
