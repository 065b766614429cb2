// Stand-in for Minecraft's EntityModelSet: the client's baked entity models (none are kept).
package net.minecraft.client.model.geom;

public class EntityModelSet {
}
