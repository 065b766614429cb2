/*
 * Checks that the battery's mio_icif:energy item model property turns stored energy into bands
 * from 0 when empty to 4 when full, reading it at empty, half and full charge on a running game.
 */
package com.beldaria.singularity_iteration.common.client.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.normal.mio_icif_normal;
import com.beldaria.singularity_iteration.core.api.item.IBatteryItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;

class BatteryModelPropertyTest {
    /**
     * Looks up the property registered under mio_icif:energy for the stack and calls it with the
     * client's current level and player and seed 0.
     */
    private static float band(ItemStack stack) {
        Minecraft mc = Minecraft.getInstance();
        return ItemProperties.getProperty(stack, ResourceLocation.fromNamespaceAndPath("mio_icif", "energy"))
                .call(stack, mc.level, mc.player, 0);
    }

    @Test
    void aBatteryModelReadsZeroEmptyAndFourFull() {
        MinecraftServer server = TestGame.start();
        TestGame.join(server, "Holder");
        ItemStack battery = new ItemStack(mio_icif_normal.BAT.get());
        IBatteryItem item = (IBatteryItem) battery.getItem();
        item.setEnergy(battery, 0);
        assertEquals(0, band(battery));
        // Half the maximum must land in the middle band, 2, between the empty band 0 and the full
        // band 4.
        item.setEnergy(battery, item.getMaxEnergy(battery) / 2);
        assertEquals(2, band(battery));
        item.setEnergy(battery, item.getMaxEnergy(battery));
        assertEquals(4, band(battery));
        server.stopServer();
    }
}
