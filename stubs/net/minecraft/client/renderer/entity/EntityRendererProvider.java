// Stand-in for Minecraft's EntityRendererProvider: makes an entity's renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What a renderer is made with: the dispatcher it draws for, its baked layers and models. */
    class Context {
        private final EntityRenderDispatcher dispatcher;

        public Context(EntityRenderDispatcher dispatcher) { this.dispatcher = dispatcher; }

        public EntityRenderDispatcher getEntityRenderDispatcher() { return dispatcher; }

        /** The baked layer: the project bakes only humanoid layers. */
        public net.minecraft.client.model.geom.ModelPart bakeLayer(net.minecraft.client.model.geom.ModelLayerLocation layer) {
            return net.minecraft.client.model.geom.ModelLayers.humanoid();
        }

        /**
         * This makes a new manager on each call, not the game's shared one.
         */
        public net.minecraft.client.resources.model.ModelManager getModelManager() { return new net.minecraft.client.resources.model.ModelManager(); }
    }
}
