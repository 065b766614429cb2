// Stand-in for Create's AllDataComponents: the schematic card's data components (file, owner, deployed, anchor, rotation, mirror), registered under create: as Create registers them.
package com.simibubi.create;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

public final class AllDataComponents {
    private AllDataComponents() {}

    public static final DataComponentType<String> SCHEMATIC_FILE = register("schematic_file");
    public static final DataComponentType<String> SCHEMATIC_OWNER = register("schematic_owner");
    public static final DataComponentType<Boolean> SCHEMATIC_DEPLOYED = register("schematic_deployed");
    public static final DataComponentType<BlockPos> SCHEMATIC_ANCHOR = register("schematic_anchor");
    public static final DataComponentType<Rotation> SCHEMATIC_ROTATION = register("schematic_rotation");
    public static final DataComponentType<Mirror> SCHEMATIC_MIRROR = register("schematic_mirror");

    /**
     * Each type is built with no codec or stream codec here, unlike Create's, whose components
     * have codecs so the card's data is saved and synced.
     */
    private static <T> DataComponentType<T> register(String name) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.fromNamespaceAndPath("create", name),
                DataComponentType.<T>builder().build());
    }
}
