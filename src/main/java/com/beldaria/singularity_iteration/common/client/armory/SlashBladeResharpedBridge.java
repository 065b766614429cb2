/*
 * Links to the SlashBlade Resharped blade renderer by reflection on first use and draws blades
 * through it. The first isBlade or renderBlade call runs init, which checks that the installed
 * SlashBlade's display name contains the resharp mark, then resolves classes and method handles
 * and stores READY or OFF. renderBlade reads the blade's state for its model, texture and broken
 * flag, falling back to the default resources, fetches the model from the model manager, resets
 * the colour, then draws the solid and then the luminous part. A throwable from linking or
 * rendering switches the bridge to OFF for the rest of the session, with a single warning.
 */
package com.beldaria.singularity_iteration.common.client.armory;

import com.beldaria.singularity_iteration.common.Singularity_Iteration;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.fml.ModList;

/**
 * Reflective bridge to the SlashBlade Resharped blade renderer. Every reflected call is behind a
 * catch: if linking or rendering fails, the bridge turns itself off and blades are drawn as plain items.
 */
@OnlyIn(Dist.CLIENT)
final class SlashBladeResharpedBridge {
    private SlashBladeResharpedBridge() {
    }

    /**
     * Id looked up in the mod list during init.
     */
    static final String MOD_ID = "slashblade";

    /** Only the resharp line is linked; any other SlashBlade build is drawn as a plain item. */
    private static final String FORK_MARK = "resharp";

    /** Scale and grip offset for drawing the blade model. */
    static final float MODEL_SCALE = 0.0035F;
    static final float GRIP_X = 8f;

    private static final int UNKNOWN = 0, READY = 1, OFF = -1;

    /**
     * Volatile so ready() can read it without a lock while init and turnOff write it.
     */
    private static volatile int state = UNKNOWN;

    private static Class<?> bladeItem;
    /** `BladeStateAccess.of` -> Optional of the blade state, and the state's accessors. */
    private static MethodHandle stateOf, getModel, getTexture, isBroken;
    /** `BladeModelManager.getInstance().getModel(location)`. */
    private static MethodHandle modelManager, getObj;
    /** `BladeRenderState`: solid and luminous part renders and the colour reset. */
    private static MethodHandle renderSolid, renderLuminous, resetCol;
    /** `DefaultResources` fallbacks for states that name no model or texture. */
    private static ResourceLocation defaultModel, defaultTexture;

    static boolean isBlade(ItemStack stack) {
        // The empty check comes first, so an empty stack never triggers linking.
        return !stack.isEmpty() && ready() && bladeItem.isInstance(stack.getItem());
    }

    /**
     * Draws the blade's solid and luminous parts. Returns false when the bridge is off, no model is
     * found, or rendering throws (which also turns the bridge off).
     */
    static boolean renderBlade(ItemStack stack, PoseStack pose, MultiBufferSource buffers, int light) {
        if (!ready()) return false;
        try {
            ResourceLocation model = defaultModel;
            ResourceLocation texture = defaultTexture;
            boolean broken = false;
            // An empty Optional leaves the default model and texture and the unbroken part names.
            Object blade = ((java.util.Optional<?>) stateOf.invoke(stack)).orElse(null);
            if (blade != null) {
                model = (ResourceLocation) ((java.util.Optional<?>) getModel.invoke(blade))
                        .map(ResourceLocation.class::cast).orElse(defaultModel);
                texture = (ResourceLocation) ((java.util.Optional<?>) getTexture.invoke(blade))
                        .map(ResourceLocation.class::cast).orElse(defaultTexture);
                broken = (boolean) isBroken.invoke(blade);
            }
            Object obj = getObj.invoke(modelManager.invoke(), model);
            // A missing model returns false without turning the bridge off, so later calls keep
            // trying.
            if (obj == null) return false;
            // The colour is reset before the two part renders.
            resetCol.invoke();
            renderSolid.invoke(stack, obj, broken ? "blade_damaged" : "blade", texture,
                    pose, buffers, light);
            renderLuminous.invoke(stack, obj, broken ? "blade_damaged_luminous" : "blade_luminous", texture,
                    pose, buffers, light);
            return true;
        } catch (Throwable t) {
            turnOff("render", t);
            return false;
        }
    }

    private static boolean ready() {
        // Read once, so a concurrent change cannot give two different answers within one call.
        int s = state;
        // Only UNKNOWN leads to init; after that the stored state is used without locking.
        return (s == UNKNOWN ? init() : s) == READY;
    }

    private static synchronized int init() {
        // Checked again under the lock so a thread that waited on another's init does not link
        // twice.
        if (state != UNKNOWN) return state;
        boolean resharped = ModList.get().getModContainerById(MOD_ID)
                .map(c -> c.getModInfo().getDisplayName().toLowerCase(Locale.ROOT).contains(FORK_MARK))
                .orElse(false);
        // A SlashBlade without the mark turns the bridge off without a warning being logged.
        if (!resharped) return state = OFF;

        try {
            ClassLoader cl = SlashBladeResharpedBridge.class.getClassLoader();
            // The public lookup reaches only public members; a member not found throws into the
            // catch below.
            var l = MethodHandles.publicLookup();
            // Loading with initialize false skips the classes' static initializers at link time.
            Class<?> access = Class.forName(
                    "mods.flammpfeil.slashblade.capability.slashblade.BladeStateAccess", false, cl);
            Class<?> bladeState = Class.forName(
                    "mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState", false, cl);
            Class<?> manager = Class.forName(
                    "mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager", false, cl);
            Class<?> obj = Class.forName(
                    "mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject", false, cl);
            Class<?> render = Class.forName(
                    "mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState", false, cl);
            Class<?> resources = Class.forName(
                    "mods.flammpfeil.slashblade.init.DefaultResources", false, cl);
            bladeItem = Class.forName("mods.flammpfeil.slashblade.item.ItemSlashBlade", false, cl);

            stateOf = l.findStatic(access, "of", MethodType.methodType(java.util.Optional.class,
                    ItemStack.class));
            getModel = l.findVirtual(bladeState, "getModel",
                    MethodType.methodType(java.util.Optional.class));
            getTexture = l.findVirtual(bladeState, "getTexture",
                    MethodType.methodType(java.util.Optional.class));
            isBroken = l.findVirtual(bladeState, "isBroken", MethodType.methodType(boolean.class));
            modelManager = l.findStatic(manager, "getInstance", MethodType.methodType(manager));
            getObj = l.findVirtual(manager, "getModel",
                    MethodType.methodType(obj, ResourceLocation.class));
            // Both part renders must match this exact signature, or lookup fails and the bridge
            // turns off.
            MethodType part = MethodType.methodType(void.class, ItemStack.class, obj, String.class,
                    ResourceLocation.class, PoseStack.class, MultiBufferSource.class, int.class);
            renderSolid = l.findStatic(render, "renderOverrided", part);
            renderLuminous = l.findStatic(render, "renderOverridedLuminous", part);
            resetCol = l.findStatic(render, "resetCol", MethodType.methodType(void.class));
            // The default locations are read once here and reused on every render.
            defaultModel = (ResourceLocation) l.findStaticGetter(resources, "resourceDefaultModel",
                    ResourceLocation.class).invoke();
            defaultTexture = (ResourceLocation) l.findStaticGetter(resources, "resourceDefaultTexture",
                    ResourceLocation.class).invoke();

            Singularity_Iteration.LOGGER.info("Armory: SlashBlade: Resharped found, blades fly in drawn");
            return state = READY;
        } catch (Throwable t) {
            // Handles already stored before the failure stay unused, since ready() reports false
            // once the state is OFF.
            return turnOff("link", t);
        }
    }

    private static int turnOff(String step, Throwable t) {
        // Only the first failure is logged; later calls find the state already OFF.
        if (state == OFF) return OFF;
        state = OFF;
        Singularity_Iteration.LOGGER.warn("Armory: SlashBlade: Resharped {} failed, blades fly as items ({})",
                step, t.toString());
        return OFF;
    }
}
