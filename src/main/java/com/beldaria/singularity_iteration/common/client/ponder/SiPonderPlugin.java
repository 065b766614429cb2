/*
 * Registers the mod's Ponder scenes under the mod id mio_icif. Each forComponents call binds one
 * or more block ids to a named storyboard, and a SiPonderScenes method builds that storyboard.
 */
package com.beldaria.singularity_iteration.common.client.ponder;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class SiPonderPlugin implements PonderPlugin {

    @Override
    public String getModId() {
        return "mio_icif";
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        helper.forComponents(id("producer/block_armory"))
              .addStoryBoard("armory", SiPonderScenes::armory);

        // Both the generator and the chamber open the same reactor storyboard, so either block's
        // Ponder entry reaches it.
        helper.forComponents(id("generator/block_nuclear_reactor_generator"),
                id("reactor/block_reactor_chamber"))
              .addStoryBoard("nuclear_reactor", SiPonderScenes::nuclearReactor);

        helper.forComponents(id("producer/block_blueprint_builder"),
                id("producer/block_material_interface"))
              .addStoryBoard("blueprint_builder", SiPonderScenes::blueprintBuilder);

        helper.forComponents(id("pipe/block_pipe_ejector"))
              .addStoryBoard("ejector_pipe", SiPonderScenes::ejectorPipe);
    }

    /**
     * Every component id uses the mio_icif namespace, the same one getModId returns. The path
     * includes the block's folder prefix, such as producer/.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("mio_icif", path);
    }
}
