// Stand-in for SlashBlade's BladeModelManager: one model per location, made on first ask and kept.
package mods.flammpfeil.slashblade.client.renderer.model;

import java.util.HashMap;
import java.util.Map;

import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import net.minecraft.resources.ResourceLocation;

public final class BladeModelManager {
    private static final BladeModelManager INSTANCE = new BladeModelManager();
    private final Map<ResourceLocation, WavefrontObject> models = new HashMap<>();

    public static BladeModelManager getInstance() {
        return INSTANCE;
    }

    public WavefrontObject getModel(ResourceLocation location) {
        return models.computeIfAbsent(location, WavefrontObject::new);
    }
}
