/*
 * Covers two suit features. Blast-warning values come from a data-pack data map and tag, both
 * loaded from a temporary pack when the test server starts. SuitPalettePacket sets, refuses or
 * clears colours on a worn piece, named by its slot. The palette asserts check that colours are
 * kept to 24 bits, which layer tint() returns, and that only nano pieces take a palette.
 */
package com.beldaria.singularity_iteration.common.suit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.common.network.SuitPalettePacket;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

class SuitPaletteAndBlastWarningTest {
    @TempDir
    Path pack;

    @Test
    void aDataPackBlastWarningEntryIsReadBackAndAPalettePacketRecoloursAWornNanoPiece() throws IOException {
        Path maps = pack.resolve("data/mio_icif/data_maps/entity_type");
        Files.createDirectories(maps);
        // The player entry is valid; the item entry's radius of 9000 is over the 512 limit, so
        // that entry is dropped when the map is read.
        Files.writeString(maps.resolve("blast_warning.json"), """
                {"values": {"minecraft:player": {"radius": 3.5, "label": "TNT"}, "minecraft:item": {"radius": 9000}}}""");
        Path tags = pack.resolve("data/mio_icif/tags/entity_type");
        Files.createDirectories(tags);
        // The tag file shares the data map's file name and lists only the item entity type.
        Files.writeString(tags.resolve("blast_warning.json"), "{\"values\": [\"minecraft:item\"]}");
        ServerPlayer player = TestGame.join(TestGame.start(pack), "Wearer");

        // The entry's second float is not in the JSON and comes back as 0.
        assertEquals(new BlastWarningData.Entry(3.5f, 0f, Optional.of("TNT")), BlastWarningData.entry(EntityType.PLAYER));
        assertNull(BlastWarningData.entry(EntityType.ITEM), "a radius past 512 does not decode");
        var tagged = BuiltInRegistries.ENTITY_TYPE.getTag(BlastWarningData.TAG).orElseThrow();
        assertEquals(EntityType.ITEM, tagged.iterator().next().value(), "the tag of the same name");

        PlayerActions.wear(player, new ItemStack(mio_icif_items_armors.ARMOR_NANO_CHESTPLATE.get()));
        PlayerActions.wear(player, new ItemStack(mio_icif_items_armors.ARMOR_QUANTUM_HELMET.get()));
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        // Arguments are the slot name, the primary colour, the secondary colour and a clear flag.
        PacketDistributor.sendToServer(new SuitPalettePacket("chest", 0x12345678, 0x00FF00, false));
        // The top byte is dropped: 0x12345678 is stored as 0x345678.
        assertEquals(new SuitPalette(0x345678, 0x00FF00), SuitPalette.of(chest), "colours keep 24 bits");
        // tint() returns the primary colour for layer 0 and the secondary for layer 1, each with
        // an opaque 0xFF alpha byte on top.
        assertEquals(0xFF345678, SuitPalette.tint(chest, 0));
        assertEquals(0xFF00FF00, SuitPalette.tint(chest, 1));
        PacketDistributor.sendToServer(new SuitPalettePacket("head", 1, 2, false));
        // The packet names a worn quantum helmet, which keeps no palette, so the request has no
        // effect.
        assertNull(SuitPalette.of(player.getItemBySlot(EquipmentSlot.HEAD)), "quantum pieces take no palette");
        // With the clear flag set, the colour arguments are ignored and the palette is removed.
        PacketDistributor.sendToServer(new SuitPalettePacket("chest", 0, 0, true));
        assertNull(SuitPalette.of(chest), "cleared");
    }
}
