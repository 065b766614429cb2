/*
 * Client-only static entry point that adds the mod's Ponder plugin to Ponder's index. The private
 * constructor prevents instances.
 */
package com.beldaria.singularity_iteration.common.client.ponder;

import net.createmod.ponder.foundation.PonderIndex;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class PonderIntegration {

    private PonderIntegration() { }

    public static void register() {
        PonderIndex.addPlugin(new SiPonderPlugin());
    }
}
