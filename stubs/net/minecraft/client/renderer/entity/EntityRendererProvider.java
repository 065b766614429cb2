// Stand-in for Minecraft's EntityRendererProvider: makes an entity's renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What a renderer is made with: the dispatcher it draws for. */
    class Context {
        private final EntityRenderDispatcher dispatcher;

        public Context(EntityRenderDispatcher dispatcher) { this.dispatcher = dispatcher; }

        public EntityRenderDispatcher getEntityRenderDispatcher() { return dispatcher; }
    }
}
