package com.beldaria.singularity_iteration.common;

import com.beldaria.singularity_iteration.common.client.screen.CreativeGeneratorScreen;
import com.beldaria.singularity_iteration.common.item.normal.mio_icif_normal;
import com.beldaria.singularity_iteration.common.network.CreativeGeneratorPacket;
import com.beldaria.singularity_iteration.common.registry.mio_icif_block_entities;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;
import com.beldaria.singularity_iteration.common.registry.mio_icif_menus;
import com.beldaria.singularity_iteration.core.platform.neoforge.CoreDataComponents;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's entry point: attaches the registers, listeners and config of every part in the build.
 * Classes marked {@code @EventBusSubscriber} are registered by the loader itself.
 */
@Mod(Singularity_Iteration.MODID)
public class Singularity_Iteration {
    public static final String MODID = "mio_icif";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    public Singularity_Iteration(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, Singularity_Iteration_Config.SPEC);

        CoreDataComponents.register(modBus);
        mio_icif_blocks.register(modBus);
        mio_icif_block_entities.register(modBus);
        mio_icif_menus.register(modBus);
        mio_icif_normal.register(modBus);
        modBus.addListener(Singularity_Iteration::registerPayloads);

        if (FMLEnvironment.dist.isClient()) {
            modBus.addListener(RegisterMenuScreensEvent.class, event ->
                    event.register(mio_icif_menus.CREATIVE_GENERATOR_MENU_TYPE.get(), CreativeGeneratorScreen::new));
        }
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(CreativeGeneratorPacket.TYPE, CreativeGeneratorPacket.CODEC, CreativeGeneratorPacket::handle);
    }
}
