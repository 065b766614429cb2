package com.beldaria.singularity_iteration.common.suit;

import com.beldaria.singularity_iteration.common.registry.mio_icif_data_components;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Optional two tone colouring for the nanosuit. A suit piece without the data
 * component keeps its plain plating. Tint layer 0 takes [primary], every other
 * layer takes [accent].
 */
public record SuitPalette(int primary, int accent) {
    public static final Codec<SuitPalette> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("primary").forGetter(SuitPalette::primary),
            Codec.INT.fieldOf("accent").forGetter(SuitPalette::accent)
    ).apply(instance, SuitPalette::new));

    public static final StreamCodec<ByteBuf, SuitPalette> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, SuitPalette::primary,
            ByteBufCodecs.INT, SuitPalette::accent,
            SuitPalette::new
    );

    public SuitPalette {
        // Any alpha byte is dropped so only 24-bit RGB is kept; tint adds the opaque alpha back.
        primary &= 0xFFFFFF;
        accent &= 0xFFFFFF;
    }

    public record Preset(String id, int primary, int accent) {
    }

    /** The named colour presets. */
    public static final List<Preset> PRESETS = List.of(
            new Preset("stealth", 0x3A3F46, 0x37E35A),
            new Preset("crimson", 0xC8323C, 0xFFD24A),
            new Preset("arctic", 0xE8F0FF, 0x3FD4FF),
            new Preset("cobalt", 0x2F5FD0, 0xE8F4FF),
            new Preset("desert", 0xC9A86A, 0xFF8A2A),
            new Preset("jungle", 0x4E6B3A, 0xC9F04A),
            new Preset("violet", 0x6C3FB0, 0xFF5AE8),
            new Preset("graphite", 0x5B6168, 0xFF3B30)
    );

    private static final List<ResourceLocation> SUPPORTED = List.of(
            id("armor/item_armor_nano_helmet"),
            id("armor/item_armor_nano_chestplate"),
            id("armor/item_armor_nano_leggings"),
            id("armor/item_armor_nano_boots")
    );

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("mio_icif", path);
    }

    public static boolean supports(ItemStack stack) {
        return !stack.isEmpty() && SUPPORTED.contains(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    @Nullable
    public static SuitPalette of(ItemStack stack) {
        // Empty stacks always report no palette.
        return stack.isEmpty() ? null : stack.get(mio_icif_data_components.SUIT_PALETTE.get());
    }

    public static void set(ItemStack stack, @Nullable SuitPalette palette) {
        // Only the four nano armour items listed in SUPPORTED can hold a palette; other stacks are
        // left unchanged.
        if (!supports(stack)) {
            return;
        }
        var type = mio_icif_data_components.SUIT_PALETTE.get();
        if (palette == null) {
            // Passing null removes the component, which returns the piece to its plain plating.
            stack.remove(type);
        } else {
            stack.set(type, palette);
        }
    }

    /** Non-accent layers switch to the "_plating" texture while a palette is set. */
    public static ResourceLocation texture(ItemStack stack, String base, boolean accentLayer) {
        // The accent layer always uses the "_accent" texture, whether or not a palette is set.
        String path = accentLayer ? base + "_accent" : of(stack) == null ? base : base + "_plating";
        return ResourceLocation.fromNamespaceAndPath("mio_icif", path + ".png");
    }

    /**
     * The ARGB tint for a layer. Layer 0 takes the primary colour and all other
     * layers the accent. With no palette, layer 0 is left untouched and the
     * other layers are fully transparent.
     */
    public static int tint(ItemStack stack, int layerIndex) {
        SuitPalette palette = of(stack);
        if (palette == null) {
            // White with full alpha leaves layer 0 as drawn; zero alpha hides the accent layers.
            return layerIndex == 0 ? 0xFFFFFFFF : 0x00000000;
        }
        return 0xFF000000 | (layerIndex == 0 ? palette.primary() : palette.accent());
    }
}
