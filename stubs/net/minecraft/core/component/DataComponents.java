// Stand-in for Minecraft's DataComponents: the vanilla data component types the project names (registered by Bootstrap).
package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;

public final class DataComponents {
    private DataComponents() {}

    public static final DataComponentType<CustomData> BLOCK_ENTITY_DATA = DataComponentType.<CustomData>builder().build();
    public static final DataComponentType<CustomData> CUSTOM_DATA = DataComponentType.<CustomData>builder().build();
    public static final DataComponentType<ItemContainerContents> CONTAINER = DataComponentType.<ItemContainerContents>builder().build();
}
