// Stand-in for Minecraft's Fluids: the vanilla fluids, registered under minecraft: as the game's bootstrap does.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class Fluids {
    private Fluids() {}

    public static final Fluid EMPTY = register("empty", false, () -> Items.AIR);
    public static final Fluid FLOWING_WATER = register("flowing_water", false, () -> Items.WATER_BUCKET);
    public static final Fluid WATER = register("water", true, () -> Items.WATER_BUCKET);
    public static final Fluid FLOWING_LAVA = register("flowing_lava", false, () -> Items.LAVA_BUCKET);
    public static final Fluid LAVA = register("lava", true, () -> Items.LAVA_BUCKET);

    private static Fluid register(String name, boolean source, Supplier<Item> bucket) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name), new Fluid(source, bucket));
    }
}
