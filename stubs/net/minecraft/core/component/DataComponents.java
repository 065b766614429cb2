// Stand-in for Minecraft's DataComponents: the vanilla item components the mod reads and writes.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    private DataComponents() {}

    /** Free-form data a mod keeps on a stack. */
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", CustomData.CODEC);
    /** A block entity's saved data, carried by its block's item. */
    public static final DataComponentType<CustomData> BLOCK_ENTITY_DATA = register("block_entity_data", CustomData.CODEC);
    /** The items a container block's item carries. */
    public static final DataComponentType<net.minecraft.world.item.component.ItemContainerContents> CONTAINER = register("container");
    public static final DataComponentType<net.minecraft.world.item.component.ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers");

    /**
     * These two components get a null codec here, while Minecraft gives both a codec.
     */
    private static <T> DataComponentType<T> register(String name) {
        return register(name, null);
    }

    private static <T> DataComponentType<T> register(String name, com.mojang.serialization.Codec<T> codec) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name),
                DataComponentType.<T>builder().persistent(codec).build());
    }
}
