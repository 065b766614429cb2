// Stand-in for Minecraft's Bootstrap: registers the vanilla content the host has (items, fluids, blocks, components, recipe types and serializers) and Create's schematic components, once, before any mod loads.
package net.minecraft.server;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluids;

public final class Bootstrap {
    private Bootstrap() {}

    private static boolean done;

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        // Items, data components, recipe types and serializers register themselves as their classes load.
        java.util.Objects.requireNonNull(Items.AIR);
        java.util.Objects.requireNonNull(DataComponents.CUSTOM_DATA);
        java.util.Objects.requireNonNull(com.simibubi.create.AllDataComponents.SCHEMATIC_FILE); // Create, present beside the mod
        java.util.Objects.requireNonNull(net.minecraft.world.item.crafting.RecipeType.CRAFTING);
        java.util.Objects.requireNonNull(RecipeSerializer.SHAPED_RECIPE);
        // Only these fluids, blocks, three block items and the barrel block entity type are
        // registered by hand here, whereas Minecraft's Bootstrap registers all of the vanilla
        // content.
        reg(BuiltInRegistries.FLUID, "empty", Fluids.EMPTY);
        reg(BuiltInRegistries.FLUID, "flowing_water", Fluids.FLOWING_WATER);
        reg(BuiltInRegistries.FLUID, "water", Fluids.WATER);
        reg(BuiltInRegistries.FLUID, "flowing_lava", Fluids.FLOWING_LAVA);
        reg(BuiltInRegistries.FLUID, "lava", Fluids.LAVA);
        reg(BuiltInRegistries.BLOCK, "air", Blocks.AIR);
        reg(BuiltInRegistries.BLOCK, "stone", Blocks.STONE);
        reg(BuiltInRegistries.BLOCK, "water", Blocks.WATER);
        reg(BuiltInRegistries.BLOCK, "redstone_block", Blocks.REDSTONE_BLOCK);
        reg(BuiltInRegistries.BLOCK, "barrel", Blocks.BARREL);
        reg(BuiltInRegistries.BLOCK, "ice", Blocks.ICE);
        reg(BuiltInRegistries.BLOCK, "snow", Blocks.SNOW);
        reg(BuiltInRegistries.BLOCK, "powder_snow", Blocks.POWDER_SNOW);
        reg(BuiltInRegistries.BLOCK, "lava", Blocks.LAVA);
        reg(BuiltInRegistries.BLOCK, "dirt", Blocks.DIRT);
        reg(BuiltInRegistries.BLOCK, "farmland", Blocks.FARMLAND);
        reg(BuiltInRegistries.BLOCK, "iron_ore", Blocks.IRON_ORE);
        for (Block block : new Block[] {Blocks.STONE, Blocks.REDSTONE_BLOCK, Blocks.BARREL}) {
            reg(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
        }
        reg(BuiltInRegistries.BLOCK_ENTITY_TYPE, "barrel", BlockEntityType.BARREL);
    }

    private static <T> void reg(Registry<T> registry, String name, T value) {
        Registry.register(registry, ResourceLocation.withDefaultNamespace(name), value);
    }
}
