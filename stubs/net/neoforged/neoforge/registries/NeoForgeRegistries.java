// Stand-in for NeoForge's NeoForgeRegistries: NeoForge's own registries (fluid types, ingredient types, attachment types), filled before the vanilla ones.
package net.neoforged.neoforge.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.crafting.IngredientType;
import net.neoforged.neoforge.fluids.FluidType;

public final class NeoForgeRegistries {
    private NeoForgeRegistries() {}

    public static final class Keys {
        private Keys() {}

        public static final ResourceKey<Registry<FluidType>> FLUID_TYPES =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "fluid_type"));
        public static final ResourceKey<Registry<IngredientType<?>>> INGREDIENT_TYPES =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "ingredient_serializer"));
        public static final ResourceKey<Registry<net.neoforged.neoforge.attachment.AttachmentType<?>>> ATTACHMENT_TYPES =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "attachment_types"));
    }

    /**
     * Only three NeoForge registries exist in this stub; NeoForge's class holds more, such as the
     * global loot modifier and biome modifier serializer registries.
     */
    public static final Registry<FluidType> FLUID_TYPES = new Registry<>(Keys.FLUID_TYPES);
    public static final Registry<IngredientType<?>> INGREDIENT_TYPES = new Registry<>(Keys.INGREDIENT_TYPES);
    public static final Registry<net.neoforged.neoforge.attachment.AttachmentType<?>> ATTACHMENT_TYPES = new Registry<>(Keys.ATTACHMENT_TYPES);

    /** The order the loader posts their RegisterEvents in, before the vanilla registries. */
    public static final List<Registry<?>> ORDER = List.of(FLUID_TYPES, INGREDIENT_TYPES, ATTACHMENT_TYPES);
}
