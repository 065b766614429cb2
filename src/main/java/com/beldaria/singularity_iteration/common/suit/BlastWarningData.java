/*
 * Declares a data map keyed by entity type that gives each mapped type a blast radius, a fuse and
 * an optional label, and registers it on the mod event bus so datapacks can fill it. The map is
 * synced to clients with the same codec but is not marked mandatory. Callers look values up
 * through entry(), which reads the map off the type's registry holder. An entity type tag with the
 * same id is declared alongside it as a separate lookup.
 */
package com.beldaria.singularity_iteration.common.suit;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

import org.jetbrains.annotations.Nullable;

/** Blast warning data: a {@code mio_icif:blast_warning} data map (entity type → radius, fuse
 * and optional label), plus an entity type tag of the same name. */
@EventBusSubscriber(modid = "mio_icif", bus = EventBusSubscriber.Bus.MOD)
public final class BlastWarningData {

    private BlastWarningData() {}

    public static final int LABEL_LENGTH = 9;
    public static final float TAG_RADIUS = 4f;

    /** {@code fuse} defaults to 0; {@code label} is optional. */
    public record Entry(float radius, float fuse, Optional<String> label) {
        /**
         * The radius is required and must lie between 0.5 and 512, and a fuse outside 0 to 3600 is
         * rejected, so an out-of-range value fails decoding of that entry.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.floatRange(0.5f, 512f).fieldOf("radius").forGetter(Entry::radius),
                Codec.floatRange(0f, 3600f).optionalFieldOf("fuse", 0f).forGetter(Entry::fuse),
                Codec.STRING.optionalFieldOf("label").forGetter(Entry::label)
        ).apply(i, Entry::new));
    }

    /**
     * The false passed to synced leaves the map optional on the network side.
     */
    public static final DataMapType<EntityType<?>, Entry> MAP = DataMapType.builder(
            ResourceLocation.fromNamespaceAndPath("mio_icif", "blast_warning"),
            Registries.ENTITY_TYPE, Entry.CODEC).synced(Entry.CODEC, false).build();

    /** Null when the type is unmapped. */
    @Nullable
    public static Entry entry(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(type).getData(MAP);
    }

    /**
     * The tag shares the map's id, but membership in one says nothing about the other.
     */
    public static final TagKey<EntityType<?>> TAG = TagKey.create(Registries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("mio_icif", "blast_warning"));

    @SubscribeEvent
    static void register(RegisterDataMapTypesEvent event) {
        // Data map types must be registered during this event, or getData cannot resolve MAP.
        event.register(MAP);
    }
}
