// Stand-in for Minecraft's Bootstrap: registers the vanilla content the host has, once, before any mod loads.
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
        reg(BuiltInRegistries.DATA_COMPONENT_TYPE, "block_entity_data", DataComponents.BLOCK_ENTITY_DATA);
        reg(BuiltInRegistries.DATA_COMPONENT_TYPE, "container", DataComponents.CONTAINER);
        reg(BuiltInRegistries.DATA_COMPONENT_TYPE, "custom_data", DataComponents.CUSTOM_DATA);
        reg(BuiltInRegistries.FLUID, "empty", Fluids.EMPTY);
        reg(BuiltInRegistries.FLUID, "flowing_water", Fluids.FLOWING_WATER);
        reg(BuiltInRegistries.FLUID, "water", Fluids.WATER);
        reg(BuiltInRegistries.BLOCK, "air", Blocks.AIR);
        reg(BuiltInRegistries.BLOCK, "stone", Blocks.STONE);
        reg(BuiltInRegistries.BLOCK, "water", Blocks.WATER);
        reg(BuiltInRegistries.BLOCK, "redstone_block", Blocks.REDSTONE_BLOCK);
        reg(BuiltInRegistries.BLOCK, "barrel", Blocks.BARREL);
        reg(BuiltInRegistries.BLOCK, "ice", Blocks.ICE);
        reg(BuiltInRegistries.BLOCK, "snow", Blocks.SNOW);
        reg(BuiltInRegistries.BLOCK, "powder_snow", Blocks.POWDER_SNOW);
        reg(BuiltInRegistries.ITEM, "air", Items.AIR);
        for (Block block : new Block[] {Blocks.STONE, Blocks.REDSTONE_BLOCK, Blocks.BARREL}) {
            reg(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
        }
        reg(BuiltInRegistries.ITEM, "bucket", Items.BUCKET);
        reg(BuiltInRegistries.ITEM, "water_bucket", Items.WATER_BUCKET);
        reg(BuiltInRegistries.ITEM, "redstone", Items.REDSTONE);
        reg(BuiltInRegistries.ITEM, "lapis_lazuli", Items.LAPIS_LAZULI);
        reg(BuiltInRegistries.BLOCK_ENTITY_TYPE, "barrel", BlockEntityType.BARREL);
        reg(BuiltInRegistries.RECIPE_SERIALIZER, "crafting_shapeless", RecipeSerializer.SHAPELESS_RECIPE);
    }

    private static <T> void reg(Registry<T> registry, String name, T value) {
        Registry.register(registry, ResourceLocation.withDefaultNamespace(name), value);
    }
}
