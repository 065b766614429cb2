// Stand-in for Minecraft's ModelManager: the client's baked models (none are kept; nothing is drawn).
package net.minecraft.client.resources.model;

public class ModelManager {
}
