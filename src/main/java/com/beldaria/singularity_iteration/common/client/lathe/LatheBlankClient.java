/*
 * Client mod-bus hooks for the turning blanks. One handler attaches a lazily built profile
 * renderer to the iron and wooden blanks. The other maps LatheProfileTooltip data to its client
 * drawing component.
 */
package com.beldaria.singularity_iteration.common.client.lathe;

import com.beldaria.singularity_iteration.common.item.lathe.LatheProfileTooltip;
import com.beldaria.singularity_iteration.common.item.normal.mio_icif_normal;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/**
 * 车床毛坯的客户端专属配置：自定义物品渲染器 + gui 工具提示绘制工厂。
 * 工厂把组件交给 {@link ClientLatheProfileTooltip}，那里才真正引用 client-only 类型。
 */
@EventBusSubscriber(modid = "mio_icif", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class LatheBlankClient {
    /**
     * Private constructor; the class is used only through its static event handlers.
     */
    private LatheBlankClient() {
    }

    @SubscribeEvent
    static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        event.registerItem(new IClientItemExtensions() {
            // Each extension instance holds one renderer, created on first request; its
            // constructor reads dispatchers from the running Minecraft instance.
            private LatheProfileRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new LatheProfileRenderer();
                }
                return renderer;
            }
        }, mio_icif_normal.IRON_TURNING_BLANKS.get(), mio_icif_normal.WOODEN_TURNING_BLANKS.get());
    }

    @SubscribeEvent
    static void registerTooltipComponents(RegisterClientTooltipComponentFactoriesEvent event) {
        // Every tooltip data of this class becomes a ClientLatheProfileTooltip built from that
        // data.
        event.register(LatheProfileTooltip.class, ClientLatheProfileTooltip::new);
    }
}
