// Stand-in for NeoForge's EntityRenderersEvent: the client registers its renderers (block entity and entity renderers are made and kept by the client's dispatchers).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Each register call builds the renderer at once with a fresh context and hands it to the client's
 * dispatcher, whereas NeoForge keeps the providers and builds renderers when the client reloads
 * its resources.
 */
public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    /** Renderers are made; mods add layers to the player renderers of each skin and to other entities' renderers. */
    public static class AddLayers extends EntityRenderersEvent {
        private final net.minecraft.client.renderer.entity.EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();

        public java.util.Set<net.minecraft.client.resources.PlayerSkin.Model> getSkins() { return dispatcher.getSkinMap().keySet(); }
        public net.minecraft.client.renderer.entity.EntityRenderer<? extends net.minecraft.world.entity.player.Player> getSkin(net.minecraft.client.resources.PlayerSkin.Model skin) {
            return dispatcher.getSkinMap().get(skin);
        }
        public net.minecraft.client.renderer.entity.EntityRenderer<?> getRenderer(net.minecraft.world.entity.EntityType<?> type) { return dispatcher.renderers().get(type); }
    }

    public static class RegisterRenderers extends EntityRenderersEvent {
        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
            Minecraft.getInstance().getBlockEntityRenderDispatcher().register(type, provider.create(new BlockEntityRendererProvider.Context()));
        }

        public <T extends net.minecraft.world.entity.Entity> void registerEntityRenderer(
                net.minecraft.world.entity.EntityType<? extends T> type, net.minecraft.client.renderer.entity.EntityRendererProvider<T> provider) {
            var dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
            dispatcher.register(type, provider.create(new net.minecraft.client.renderer.entity.EntityRendererProvider.Context(dispatcher)));
        }
    }
}
