/*
 * Checks that the client HUD shows the quantum suit's coherence and bandwidth figures once the
 * server has ticked a player wearing fitted quantum armor. The piece helper builds each fully
 * charged armor stack with its units installed. The single test wears a helmet and a chestplate,
 * ticks the server and reads back the rendered HUD text.
 */
package com.beldaria.singularity_iteration.common.client.suit.nano;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.UnitRef;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

class QuantumHudTest {
    /**
     * Charges the stack to 1,000,000 EU and installs each listed unit with the argument 2. A
     * refused install fails the test right here, not later as a wrong HUD figure.
     */
    private static ItemStack piece(mio_icif_items_armors.SuitArmor item, SuitModuleType... units) {
        ItemStack stack = new ItemStack(item);
        item.setEnergy(stack, 1_000_000);
        for (SuitModuleType unit : units) assertTrue(SuitModules.install(stack, UnitRef.of(unit), 2));
        return stack;
    }

    @Test
    void theQuantumHudShowsTheCoherenceAndBandwidthTheServerSent() {
        ServerPlayer player = TestGame.join(TestGame.start(), "Phase");
        player.setPos(0.5, 64, 0.5);
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_QUANTUM_HELMET.get(), SuitModuleType.BEHAVIOR_PREDICTOR));
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get(), SuitModuleType.PHASE_MODULATOR, SuitModuleType.DEFLECTOR));
        // The test runs twenty ticks before rendering the HUD at the origin and searching its
        // text.
        TestGame.tick(player.server, 20);
        String hud = Minecraft.getInstance().render(0, 0).allText();
        // Two units in the chestplate and one in the helmet must add up to the shown bandwidth
        // load of 9 out of a budget of 20.
        assertTrue(hud.contains("COH 100") && hud.contains("QB 9/20"), "coherence and the bandwidth load over its budget: " + hud);
    }
}
