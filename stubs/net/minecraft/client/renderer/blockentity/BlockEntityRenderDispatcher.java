// Stand-in for Minecraft's BlockEntityRenderDispatcher: the client's block-entity renderers (nothing is rendered).
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {
}
