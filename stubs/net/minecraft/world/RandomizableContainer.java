// Stand-in for Minecraft's RandomizableContainer: a container whose contents a loot table fills when first opened.
package net.minecraft.world;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public interface RandomizableContainer extends Container {
    /** The loot table still to be rolled, or null once rolled (or never set). */
    ResourceKey<LootTable> getLootTable();

    void setLootTable(ResourceKey<LootTable> lootTable);
}
