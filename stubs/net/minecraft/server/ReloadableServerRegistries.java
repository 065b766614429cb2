// Stand-in for Minecraft's ReloadableServerRegistries: the loot tables read from data/<ns>/loot_table on each data reload.
package net.minecraft.server;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonParser;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {}

    public static final class Holder {
        private final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();

        /** Reads every loot table file over the packs; a file that does not parse is left out. */
        Holder(ResourceManager manager) {
            manager.listResources("loot_table", id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
                String path = file.getPath();
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                        path.substring("loot_table/".length(), path.length() - ".json".length()));
                try (Reader reader = resource.openAsReader()) {
                    lootTables.put(ResourceKey.create(Registries.LOOT_TABLE, id), new LootTable(JsonParser.parseReader(reader).getAsJsonObject()));
                } catch (Exception ignored) {
                    // a broken table reads as none, as the game logs and skips it
                }
            });
        }

        public LootTable getLootTable(ResourceKey<LootTable> key) { return lootTables.getOrDefault(key, LootTable.EMPTY); }
    }
}
