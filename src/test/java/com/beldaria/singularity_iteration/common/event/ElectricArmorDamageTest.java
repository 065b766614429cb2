/*
 * Checks how worn electric armor absorbs damage and pays for it in EU. Helpers charge a stack and
 * read its charge back. A full nano set absorbs nine tenths of a hit from one shared pool, billed
 * to each piece by its share of the charge. A mixed set absorbs by each piece's own ratio, limited
 * by what its charge can pay. Starvation damage is never absorbed.
 */
package com.beldaria.singularity_iteration.common.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.core.prefab.item.AbstractElectricArmor;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Item;

class ElectricArmorDamageTest {
    /**
     * Casts to AbstractElectricArmor, so only electric armor items may be passed in.
     */
    private static ItemStack charged(Item item, long eu) {
        ItemStack stack = new ItemStack(item);
        ((AbstractElectricArmor) item).setEnergy(stack, eu);
        return stack;
    }

    private static long eu(ItemStack stack) {
        return ((AbstractElectricArmor) stack.getItem()).getEnergy(stack);
    }

    @Test
    void aFullNanoSetTakesNineTenthsOfAHitFromOnePoolSplitByCharge() {
        ServerPlayer player = TestGame.join(TestGame.start(), "Wearer");
        ItemStack head = charged(mio_icif_items_armors.ARMOR_NANO_HELMET.get(), 100_000);
        ItemStack chest = charged(mio_icif_items_armors.ARMOR_NANO_CHESTPLATE.get(), 400_000);
        ItemStack legs = charged(mio_icif_items_armors.ARMOR_NANO_LEGGINGS.get(), 300_000);
        ItemStack feet = charged(mio_icif_items_armors.ARMOR_NANO_BOOTS.get(), 200_000);
        for (ItemStack piece : new ItemStack[] {head, chest, legs, feet}) PlayerActions.wear(player, piece);

        player.hurt(player.damageSources().generic(), 10f);
        // Health starts at 20, so a health of 19 means one point of the 10 got through.
        assertEquals(19f, player.getHealth(), 1e-4, "9 of 10 absorbed");
        // 9 damage at 5000 EU each, drawn from the pool in proportion to each piece's charge (to an EU of float rounding)
        long[] left = new long[4];
        // The armor list is ordered boots, leggings, chestplate, helmet, which is why index 3 is
        // the helmet below.
        for (int i = 0; i < 4; i++) left[i] = eu(player.getInventory().armor.get(i));
        // The pool costs 9 × 5,000 = 45,000 EU against a total charge of 1,000,000. The boots pay
        // 45,000 × 200,000 / 1,000,000 = 9,000, and the other pieces pay in the same way.
        assertEquals(200_000 - 9_000, left[0], 1, "boots");
        assertEquals(300_000 - 13_500, left[1], 1, "leggings");
        assertEquals(400_000 - 18_000, left[2], 1, "chestplate");
        assertEquals(100_000 - 4_500, left[3], 1, "helmet");

        player.hurt(player.damageSources().starve(), 2f);
        assertEquals(17f, player.getHealth(), 1e-4, "starvation is not absorbed");
        // The helmet's charge still shows only the first hit's cost.
        assertEquals(100_000 - 4_500, eu(player.getInventory().armor.get(3)), 1);
    }

    @Test
    void loosePiecesAbsorbByTheirRatiosAndWhatTheirChargePaysForTheRestHitsHealth() {
        ServerPlayer player = TestGame.join(TestGame.start(), "Wearer");
        PlayerActions.wear(player, charged(mio_icif_items_armors.ARMOR_NANO_HELMET.get(), 1_000_000));
        PlayerActions.wear(player, charged(mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get(), 10_000));
        PlayerActions.wear(player, new ItemStack(mio_icif_items_armors.ARMOR_NANO_LEGGINGS.get()));

        // empty leggings count for nothing; 0.15 + 0.4 of 20 = 11: helmet share 3 (15000 EU, paid),
        // chestplate share 8 needs 80000 EU but holds 10000, so absorbs an eighth of it
        player.hurt(player.damageSources().generic(), 20f);
        // The helmet absorbs 3 and the chestplate absorbs 1, an eighth of its share of 8. That is
        // 4 of 20 absorbed, so 16 reaches health and the chestplate ends at zero charge.
        assertEquals(20f - 16f, player.getHealth(), 1e-3);
        assertEquals(1_000_000 - 15_000, eu(player.getInventory().armor.get(3)), 1);
        assertEquals(0, eu(player.getInventory().armor.get(2)));
    }
}
