// Stand-in for Minecraft's ResourceManager: looks files up across the loaded packs.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
    Optional<Resource> getResource(ResourceLocation id);

    /** Every file under {@code <namespace>/<path>/} whose id passes the filter; a later pack wins. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

    /** Every file under {@code <namespace>/<path>/} whose id passes the filter, with each pack's copy in pack order. */
    Map<ResourceLocation, java.util.List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter);
}
