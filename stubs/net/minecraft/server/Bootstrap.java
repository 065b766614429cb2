// Stand-in for Minecraft's Bootstrap: registers the vanilla entries the host keeps (items, fluids, components, recipe types and serializers) before any mod loads.
package net.minecraft.server;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {}

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        java.util.Objects.requireNonNull(net.minecraft.world.item.Items.AIR);
        java.util.Objects.requireNonNull(net.minecraft.world.level.material.Fluids.EMPTY);
        java.util.Objects.requireNonNull(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
        java.util.Objects.requireNonNull(net.minecraft.world.item.crafting.RecipeType.CRAFTING);
        java.util.Objects.requireNonNull(net.minecraft.world.item.crafting.RecipeSerializer.SHAPED_RECIPE);
    }
}
