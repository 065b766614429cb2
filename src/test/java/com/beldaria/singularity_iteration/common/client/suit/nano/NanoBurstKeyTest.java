/*
 * Checks the nano burst key from the HUD to the server and back. Once the suit's state syncs, the
 * HUD shows the reserve and a V chip for the bound unit, and the key fires that unit on the
 * server. A second press during the cooldown is refused on the client with the NANO_DENIED sound.
 * The binding goes out through NanoClient.assign and returns in the synced state, so ticks are
 * needed between the steps.
 */
package com.beldaria.singularity_iteration.common.client.suit.nano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.common.registry.mio_icif_sounds;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.UnitRef;
import com.beldaria.singularity_iteration.common.suit.nano.NanoSuit;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

class NanoBurstKeyTest {
    /**
     * Charges the piece with 1,000,000 energy and asserts that each listed unit installs at tier
     * 1, so a setup failure stops the test where it happens.
     */
    private static ItemStack piece(mio_icif_items_armors.SuitArmor item, SuitModuleType... units) {
        ItemStack stack = new ItemStack(item);
        item.setEnergy(stack, 1_000_000);
        for (SuitModuleType unit : units) assertTrue(SuitModules.install(stack, UnitRef.of(unit), 1));
        return stack;
    }

    /**
     * Compares by identity with the registered sound. Callers read it before and after a press and
     * compare the two counts.
     */
    private static long denials() {
        return Minecraft.getInstance().getSoundManager().played().stream()
                .filter(s -> s.getSound() == mio_icif_sounds.NANO_DENIED.get()).count();
    }

    @Test
    void theHudShowsTheVChipWhoseKeyFiresTheBoundUnitAndIsRefusedOnCooldown() {
        ServerPlayer player = TestGame.join(TestGame.start(), "Runner");
        // A 9 by 9 stone floor under the player.
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) player.serverLevel().setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        player.setPos(0.5, 64, 0.5);
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_NANO_HELMET.get()));
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_NANO_CHESTPLATE.get()));
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_NANO_LEGGINGS.get(), SuitModuleType.MYOFIBER));
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_NANO_BOOTS.get()));
        PlayerActions.hold(player, ItemStack.EMPTY);
        // Twenty ticks let the core's state sync to the client, which the HUD reads.
        TestGame.tick(player.server, 20);
        assertTrue(NanoClient.sync() != null && NanoClient.sync().online(), "the core's state reached the client");
        KeyMapping v = RegisterKeyMappingsEvent.key("key.mio_icif.nano_burst_primary");
        String hud = Minecraft.getInstance().render(0, 0).allText();
        // The key letter and the unit label are on separate lines of the chip, hence the newline
        // in "V\nDASH".
        assertTrue(hud.contains("RSV 100") && hud.contains("V\nDASH"), "the nano HUD layer shows the reserve and the V chip: " + hud);

        // Slot 0 is the primary slot. The binding reaches the server and comes back in the next
        // sync.
        NanoClient.assign(0, SuitModuleType.MYOFIBER.id());
        TestGame.tick(player.server, 2);
        assertEquals(SuitModuleType.MYOFIBER.id(), NanoClient.sync().primaryKey(), "bound to the primary slot");
        long before = denials();
        // Press and release happen with no tick between them, and the client must still register
        // the tap.
        v.setDown(true);
        v.setDown(false);
        TestGame.tick(player.server, 2);
        assertTrue(NanoSuit.state(player).cooldown(SuitModuleType.MYOFIBER.id()) > 0, "the dash fired on the server");
        // The first press must not be denied.
        assertEquals(before, denials());

        // Five more ticks carry the server's cooldown to the client, which the refusal below
        // depends on.
        TestGame.tick(player.server, 5);
        assertTrue(NanoClient.sync().primaryCooldown() > 2, "the cooldown reached the client");
        v.setDown(true);
        v.setDown(false);
        TestGame.tick(player.server, 1);
        // Exactly one more denial: the second tap is refused using the cooldown synced to the
        // client.
        assertEquals(before + 1, denials(), "pressed again on cooldown: refused with the denied sound");
    }
}
