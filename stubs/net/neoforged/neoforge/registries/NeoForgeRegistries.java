// Stand-in for NeoForge's NeoForgeRegistries: NeoForge's own registries the mod registers into.
package net.neoforged.neoforge.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.crafting.IngredientType;

public final class NeoForgeRegistries {
    private NeoForgeRegistries() {}

    public static final Registry<IngredientType<?>> INGREDIENT_TYPES = new Registry<>(Keys.INGREDIENT_TYPES);

    /** The order the loader posts their RegisterEvent in, after the vanilla registries. */
    public static final List<Registry<?>> ORDER = List.of(INGREDIENT_TYPES);

    public static final class Keys {
        private Keys() {}

        public static final ResourceKey<Registry<IngredientType<?>>> INGREDIENT_TYPES =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "ingredient_serializer"));
    }
}
