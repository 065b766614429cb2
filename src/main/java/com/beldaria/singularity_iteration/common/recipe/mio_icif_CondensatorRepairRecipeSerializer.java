/*
 * Serializer for a recipe type that carries no data. The map codec yields a new recipe without
 * reading any fields, and the network codec writes nothing and builds a fresh recipe on decode.
 * One shared INSTANCE is provided.
 */
package com.beldaria.singularity_iteration.common.recipe;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.crafting.RecipeSerializer;

public class mio_icif_CondensatorRepairRecipeSerializer implements RecipeSerializer<mio_icif_CondensatorRepairRecipe> {

    public static final mio_icif_CondensatorRepairRecipeSerializer INSTANCE = new mio_icif_CondensatorRepairRecipeSerializer();

    /**
     * A unit codec: any recipe object decodes to a new recipe, and encoding adds no fields.
     */
    private static final MapCodec<mio_icif_CondensatorRepairRecipe> CODEC =
            MapCodec.unit(mio_icif_CondensatorRepairRecipe::new);

    private static final StreamCodec<RegistryFriendlyByteBuf, mio_icif_CondensatorRepairRecipe> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public mio_icif_CondensatorRepairRecipe decode(RegistryFriendlyByteBuf buf) {
                    // Decode reads no bytes to match encode, which writes none; adding data to the
                    // recipe means changing both together.
                    return new mio_icif_CondensatorRepairRecipe();
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, mio_icif_CondensatorRepairRecipe recipe) {
                    // 无需编码任何数据
                }
            };

    @Override
    public MapCodec<mio_icif_CondensatorRepairRecipe> codec() {
        return CODEC;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, mio_icif_CondensatorRepairRecipe> streamCodec() {
        return STREAM_CODEC;
    }
}
