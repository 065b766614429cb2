/*
 * Tests the server roster across chunk unloads and the refusal of duplicated wingmen. A wingman's
 * save data is captured right after deployment. After it is removed as unloaded, it must still be
 * on the roster. A fresh entity loaded from that data wears the suit, and securing it returns the
 * pieces to the armory. A second copy made from the same data is then refused on join and stripped
 * of its items.
 */
package com.beldaria.singularity_iteration.common.armory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

class WingmanLedgerTest {
    @Test
    void aWingmanUnloadedWithItsChunkIsKeptInTheRosterWithItsSuitAndACopyOfAClosedSortieIsRefusedEmpty() {
        MinecraftServer server = TestGame.start();
        ServerPlayer owner = TestGame.join(server, "Pilot");
        mio_icif_armory armory = ArmoryTestSupport.armory(owner, new BlockPos(0, 64, 0), 1_000_000L);
        ArmoryTestSupport.fillSet(armory, 0, ItemStack.EMPTY);
        WingmanService.deploy(owner, armory, 0, WingmanMode.ESCORT);
        WingmanEntity w = WingmanService.of(owner).get(0);
        CompoundTag saved = new CompoundTag();
        // This tag holds the sortie identity that both later entities are loaded from.
        w.addAdditionalSaveData(saved);

        // Removal with UNLOADED_TO_CHUNK mimics the chunk unloading around the wingman.
        w.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        assertEquals(1, WingmanRoster.get(server).of(owner.getUUID()).size(), "the unloaded wingman is on the roster");

        // Its sortie is closed once it is sent home; a copy carrying the same sortie is refused on join.
        WingmanEntity home = new WingmanEntity(ArmoryRegistry.WINGMAN.get(), owner.serverLevel());
        home.readAdditionalSaveData(saved);
        owner.serverLevel().addFreshEntity(home);
        assertEquals(mio_icif_items_armors.ARMOR_NANO_HELMET.get(), home.getItemBySlot(EquipmentSlot.HEAD).getItem(), "loaded again, it wears its suit");
        // secure() sends the reloaded wingman home; its chest piece then appears in armory set 0.
        home.secure();
        assertEquals(mio_icif_items_armors.ARMOR_NANO_CHESTPLATE.get(), armory.piece(0, ArmoryPiece.CHEST).getItem(), "its recall hands the pieces back");
        WingmanEntity copy = new WingmanEntity(ArmoryRegistry.WINGMAN.get(), owner.serverLevel());
        copy.readAdditionalSaveData(saved);
        // The copy is given a helmet by hand, so the test can see that the refusal clears the
        // items it carries.
        copy.setItemSlot(EquipmentSlot.HEAD, new ItemStack(mio_icif_items_armors.ARMOR_NANO_HELMET.get()));
        owner.serverLevel().addFreshEntity(copy);
        // Passes if the copy is missing from the level's entity list or has already been removed.
        assertFalse(owner.serverLevel().getEntities().contains(copy) && !copy.isRemoved(), "the copy is refused");
        assertTrue(copy.getItemBySlot(EquipmentSlot.HEAD).isEmpty(), "its items are removed");
        server.stopServer();
    }
}
