/*
 * Checks that CoreAttachmentModel.get keeps one model per name until the client reloads its
 * resource packs: two reads before a reload return the same object, and a read after it returns a
 * new one.
 */
package com.beldaria.singularity_iteration.common.client.render;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;

import net.minecraft.client.Minecraft;

class CoreAttachmentModelTest {
    @Test
    void aReloadOfTheClientsResourcesReadsTheAttachmentModelsAnew() {
        TestGame.start().stopServer();
        CoreAttachmentModel model = CoreAttachmentModel.get("test_fin");
        assertSame(model, CoreAttachmentModel.get("test_fin"), "kept while the resources stand");
        Minecraft.getInstance().reloadResourcePacks();
        assertNotSame(model, CoreAttachmentModel.get("test_fin"), "read again after a reload");
    }
}
