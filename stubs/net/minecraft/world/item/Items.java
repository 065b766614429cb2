// Stand-in for Minecraft's Items: the vanilla items the mod's code, the host and recipe data name, registered under minecraft: as the game's bootstrap does.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluids;

public final class Items {
    private Items() {}

    /**
     * Each entry is a plain Item, so cobblestone, gravel, sand, glass, the sapling and the
     * mushroom place no block, and the arrow is not an arrow item, unlike the game, where these
     * are block or arrow items.
     */
    public static final Item AIR = register("air", 64);
    public static final Item IRON_INGOT = register("iron_ingot", 64);
    public static final Item IRON_NUGGET = register("iron_nugget", 64);
    public static final Item RAW_IRON = register("raw_iron", 64);
    public static final Item IRON_BLOCK = register("iron_block", 64);
    public static final Item GOLD_INGOT = register("gold_ingot", 64);
    public static final Item COPPER_INGOT = register("copper_ingot", 64);
    public static final Item REDSTONE = register("redstone", 64);
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", 64);
    public static final Item DIAMOND = register("diamond", 64);
    /**
     * The netherite tools here have none of the tiers, durability or attack values of the game's
     * tool items.
     */
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", 1);
    public static final Item NETHERITE_SHOVEL = register("netherite_shovel", 1);
    public static final Item NETHERITE_AXE = register("netherite_axe", 1);
    public static final Item NETHERITE_HOE = register("netherite_hoe", 1);
    public static final Item COAL = register("coal", 64);
    public static final Item COBBLESTONE = register("cobblestone", 64);
    public static final Item GRAVEL = register("gravel", 64);
    public static final Item SAND = register("sand", 64);
    public static final Item GLASS = register("glass", 64);
    public static final Item STICK = register("stick", 64);
    public static final Item APPLE = register("apple", 64);
    public static final Item WHEAT = register("wheat", 64);
    public static final Item OAK_SAPLING = register("oak_sapling", 64);
    public static final Item BROWN_MUSHROOM = register("brown_mushroom", 64);
    public static final Item COCOA_BEANS = register("cocoa_beans", 64);
    public static final Item BONE_MEAL = register("bone_meal", 64);
    public static final Item BUCKET = register("bucket", new BucketItem(Fluids.EMPTY, new Item.Properties().stacksTo(16)));
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(Fluids.WATER, new Item.Properties().craftRemainder(BUCKET).stacksTo(1)));
    public static final Item LAVA_BUCKET = register("lava_bucket", new BucketItem(Fluids.LAVA, new Item.Properties().craftRemainder(BUCKET).stacksTo(1)));

    public static final Item ARROW = register("arrow", 64);

    private static Item register(String name, int stack) {
        return register(name, new Item(new Item.Properties().stacksTo(stack)));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
