// Stand-in for Minecraft's EntityRenderDispatcher: the client's entity renderers by type, and the camera they draw for (nothing is rendered).
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    public Camera camera;

    public void register(EntityType<?> type, EntityRenderer<?> renderer) { renderers.put(type, renderer); }
}
