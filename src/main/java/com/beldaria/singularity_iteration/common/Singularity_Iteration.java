package com.beldaria.singularity_iteration.common;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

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
    }
}
