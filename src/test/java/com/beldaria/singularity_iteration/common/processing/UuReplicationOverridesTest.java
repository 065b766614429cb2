/*
 * Checks how data-pack files under uu_replication set UU prices and denials for items and item
 * tags. A temporary pack gets an item tag and two entry files, and a server start and stop loads
 * them into the current catalog, which is then read for prices, denials and the count of accepted
 * entries. Entries with an unknown item, an unnamespaced id or a negative value are skipped, and
 * b.json overrides a.json. A second start without the pack must leave the catalog with no prices.
 */
package com.beldaria.singularity_iteration.common.processing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.block.environment.fluid.mio_icif_fluids;
import com.beldaria.singularity_iteration.core.runtime.uu.IndependentUuValueIndex;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

class UuReplicationOverridesTest {
    private static void write(Path pack, String file, String json) throws IOException {
        // Every file lands under the pack namespace of the temporary pack.
        Path path = pack.resolve("data/pack/" + file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, json);
    }

    /**
     * Builds the catalog key from a one-item stack, so expectations use the same keys as the
     * catalog.
     */
    private static IndependentUuValueIndex.Key key(net.minecraft.world.level.ItemLike item) {
        return IndependentUuValueIndex.keyOf(new ItemStack(item));
    }

    @Test
    void aDataPackPricesAndDeniesItemsAndTagsAndTheLaterFileWins(@TempDir Path pack) throws IOException {
        write(pack, "tags/item/fuel_buckets.json", """
                {"values": ["mio_icif:fluid/dieseloil_bucket", "mio_icif:fluid/biogas_bucket"]}""");
        write(pack, "uu_replication/a.json", """
                {"entries": [
                  {"item": "minecraft:stone", "uu": 250, "eu": 5000},
                  {"item": "minecraft:barrel", "deny": true},
                  {"tag": "#pack:fuel_buckets", "uu": 1000},
                  {"item": "pack:missing", "uu": 5, "required": false},
                  {"item": "pack:missing", "uu": 5},
                  {"item": "stone", "uu": 5},
                  {"item": "minecraft:bucket", "uu": -1}
                ]}""");
        write(pack, "uu_replication/b.json", """
                {"entries": [{"item": "minecraft:barrel", "uu": 100}, {"item": "minecraft:stone", "deny": true}]}""");
        // Starting loads the pack into the catalog; stopping right away leaves that catalog to be
        // read.
        TestGame.start(pack).stopServer();
        UuReferenceCatalog.Catalog catalog = UuReferenceCatalog.current();
        // Prices are kept in buckets of UU: 100 becomes 0.1 and 1000 becomes 1.0.
        assertEquals(Map.of(key(Blocks.BARREL), 0.1, key(mio_icif_fluids.DIESELOIL_BUCKET.get()), 1.0,
                key(mio_icif_fluids.BIOGAS_BUCKET.get()), 1.0), catalog.prices(), "in buckets of UU; b.json re-prices the barrel");
        assertEquals(Set.of(key(Blocks.STONE)), catalog.denied(), "b.json denies the stone a.json priced");
        // The three entries of a.json that are accepted, stone, barrel and the tag, plus the two
        // of b.json make 5.
        assertEquals(5, catalog.entries(), "the unknown, unnamespaced and negative entries are skipped");
        assertTrue(!catalog.prices().containsKey(key(Items.BUCKET)));

        // Restarting without the pack reloads the catalog.
        TestGame.start().stopServer();
        assertTrue(UuReferenceCatalog.current().prices().isEmpty(), "the next reload without the pack drops its prices");
    }
}
