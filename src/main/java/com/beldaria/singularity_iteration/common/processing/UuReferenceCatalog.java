package com.beldaria.singularity_iteration.common.processing;

import com.beldaria.singularity_iteration.core.runtime.uu.IndependentUuValueIndex;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

/**
 * The UU reference catalog: the price of each item in UU buckets, the items denied replication,
 * and the items no price maps to. Rebuilt on every data reload, with the data packs'
 * {@link UuReplicationOverrides} laid over the baseline.
 */
public final class UuReferenceCatalog {
    private UuReferenceCatalog() {}

    /** Prices in buckets of UU, denied items, items without a mapping, and how many entries made it. */
    public record Catalog(Map<IndependentUuValueIndex.Key, Double> prices, Set<IndependentUuValueIndex.Key> denied,
                          Set<IndependentUuValueIndex.Key> unmapped, int entries) {
        public static final Catalog EMPTY = new Catalog(Map.of(), Set.of(), Set.of(), 0);
    }

    /**
     * The whole catalog is swapped in on each reload. Because the field is volatile, every thread
     * reading current() sees the finished record. It stays EMPTY until the first reload.
     */
    private static volatile Catalog current = Catalog.EMPTY;

    /** The catalog of the last data reload. */
    public static Catalog current() {
        return current;
    }

    @EventBusSubscriber(modid = "mio_icif")
    public static final class Events {
        private Events() {}

        @SubscribeEvent
        public static void onAddReloadListeners(AddReloadListenerEvent event) {
            // A new listener is added for each reload, carrying that reload's registry access, so
            // lookups resolve against the registries being loaded.
            event.addListener(new CatalogReload(event.getRegistryAccess()));
        }
    }

    /** Reads the replication lists and lays them over the baseline. */
    static final class CatalogReload extends SimplePreparableReloadListener<UuReplicationOverrides.Overrides> {
        private final HolderLookup.Provider registries;

        CatalogReload(HolderLookup.Provider registries) {
            this.registries = registries;
        }

        @Override
        protected UuReplicationOverrides.Overrides prepare(ResourceManager manager, ProfilerFiller profiler) {
            // This runs on the reload's background worker, so it only reads data and leaves
            // current alone.
            return UuReplicationOverrides.load(manager, registries);
        }

        @Override
        protected void apply(UuReplicationOverrides.Overrides overrides, ResourceManager manager, ProfilerFiller profiler) {
            // This starts from EMPTY instead of the previous catalog, so nothing from an earlier
            // reload carries over.
            current = overrides.apply(Catalog.EMPTY);
        }
    }
}
