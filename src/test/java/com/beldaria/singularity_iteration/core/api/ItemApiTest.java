/*
 * Drives the battery calls of IItemAPI, obtained from MioIcifAPI, after a test server has started
 * and stopped once. A new battery stack reads 10,000. A simulated discharge takes nothing, and a
 * real discharge takes at most what is stored. Setting energy above capacity caps at the capacity,
 * and the charge survives a save and parse round trip.
 */
package com.beldaria.singularity_iteration.core.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.normal.mio_icif_normal;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;
import com.beldaria.singularity_iteration.core.api.item.IItemAPI;

import net.minecraft.world.item.ItemStack;

class ItemApiTest {
    @Test
    void aBatteryChargesAndDischargesThroughTheItemApi() {
        TestGame.start().stopServer();
        IItemAPI api = MioIcifAPI.instance().getItemAPI();
        ItemStack battery = new ItemStack(mio_icif_normal.BAT.get());
        assertTrue(api.isBattery(battery));
        assertFalse(api.isBattery(new ItemStack(mio_icif_blocks.CESU_ITEM.get())));
        assertEquals(10_000, api.getBatteryStored(battery), "made full");
        assertEquals(4_000, api.dischargeBattery(battery, 4_000, true));
        assertEquals(10_000, api.getBatteryStored(battery), "a simulation takes nothing");
        assertEquals(4_000, api.dischargeBattery(battery, 4_000, false));
        // After 4,000 is taken, 6,000 remain, so a request for 9,000 returns 6,000 and leaves the
        // battery at 0.
        assertEquals(6_000, api.dischargeBattery(battery, 9_000, false), "only what is left");
        assertEquals(0, api.getBatteryStored(battery));
        // 25,000 is above the capacity, so the stored value must equal getBatteryCapacity.
        api.setBatteryEnergy(battery, 25_000);
        assertEquals(api.getBatteryCapacity(battery), api.getBatteryStored(battery), "charged to its capacity at most");
        assertFalse(api.isElectricArmor(battery));

        api.setBatteryEnergy(battery, 1_234);
        var registries = net.minecraft.core.RegistryAccess.EMPTY;
        // Saves the stack with empty registry access and parses it back; the 1,234 set just before
        // must reappear on the loaded copy.
        ItemStack loaded = ItemStack.parseOptional(registries, (net.minecraft.nbt.CompoundTag) battery.save(registries));
        assertEquals(1_234, api.getBatteryStored(loaded), "the charge is saved with the stack");
    }
}
