// Stand-in for Minecraft's EntityRenderDispatcher: the client's player renderers by skin model, its other entity renderers by type, and the camera they draw for (nothing is rendered).
package net.minecraft.client.renderer.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private final Map<PlayerSkin.Model, EntityRenderer<? extends net.minecraft.world.entity.player.Player>> playerRenderers = new EnumMap<>(PlayerSkin.Model.class);
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    public net.minecraft.client.Camera camera;

    public EntityRenderDispatcher() {
        // One renderer is made per skin model here, when the dispatcher is built; Minecraft fills
        // this map only when resources reload.
        for (PlayerSkin.Model model : PlayerSkin.Model.values()) playerRenderers.put(model, new PlayerRenderer());
    }

    public Map<PlayerSkin.Model, EntityRenderer<? extends net.minecraft.world.entity.player.Player>> getSkinMap() { return playerRenderers; }
    public Map<EntityType<?>, EntityRenderer<?>> renderers() { return renderers; }

    public void register(EntityType<?> type, EntityRenderer<?> renderer) { renderers.put(type, renderer); }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) return (EntityRenderer<? super T>) playerRenderers.get(player.getSkin().model());
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }
}
