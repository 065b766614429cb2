// Stand-in for GuideME's GuideRegistry: the guides built so far, by id.
package guideme.internal;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import guideme.Guide;

import net.minecraft.resources.ResourceLocation;

public final class GuideRegistry {
    private static final Map<ResourceLocation, Guide> GUIDES = new LinkedHashMap<>();

    private GuideRegistry() {}

    public static void register(Guide guide) {
        if (GUIDES.putIfAbsent(guide.getId(), guide) != null) throw new IllegalStateException("Duplicate guide " + guide.getId());
    }

    public static Guide getById(ResourceLocation id) { return GUIDES.get(id); }

    public static Collection<Guide> getAll() { return GUIDES.values(); }
}
