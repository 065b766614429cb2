package com.beldaria.singularity_iteration.common.client.suit.nano;

import com.beldaria.singularity_iteration.common.Singularity_Iteration;
import com.beldaria.singularity_iteration.common.client.suit.FcsClientConfig;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Render types for the nano suit camouflage.
 *
 * <p><b>Hologram grid</b>: additive, scrolling grid overlays ({@link #HOLOGRID},
 * {@link #HEXMESH}) drawn with the vanilla energy-swirl shader.</p>
 *
 * <p><b>Refraction</b> (optional): the {@link #REFRACT} and {@link #HAZE} passes read a
 * copy of the main framebuffer ({@link #copy}, taken by {@link #copyScene}). They are
 * used only when both programs loaded and {@link FcsClientConfig#nanoRefraction} is on;
 * a shader that fails to load turns refraction off, never the grid.</p>
 */
public final class NanoRender extends RenderType {
    /**
     * Private because instances come only from the inherited create factory used by the static
     * render types.
     */
    private NanoRender(String n, VertexFormat v, VertexFormat.Mode m, int s, boolean cr, boolean so, Runnable setup, Runnable clear) {
        super(n, v, m, s, cr, so, setup, clear);
    }

    public static final ResourceLocation HOLOGRID_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("mio_icif", "textures/effect/nano_hologrid.png");
    /** the copied framebuffer, exposed as a texture */
    public static final ResourceLocation SCENE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("mio_icif", "nano_scene_copy");

    @Nullable
    private static ShaderInstance refractShader;
    @Nullable
    private static ShaderInstance hazeShader;
    @Nullable
    private static TextureTarget copy;
    /**
     * Set once the scene texture is registered with the texture manager; never reset.
     */
    private static boolean textureRegistered;
    /**
     * True after a shader load or scene copy failure; only a successful shader registration clears
     * it.
     */
    private static boolean failed;
    /** texture scroll offsets of the grid overlays, set through {@link #setScroll} */
    private static float scrollU, scrollV;

    /** additive hologram grid, its texture scrolled by the texture matrix */
    public static final RenderType HOLOGRID = create("mio_icif" + "_nano_hologrid",
            DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(RENDERTYPE_ENERGY_SWIRL_SHADER)
                    .setTextureState(new TextureStateShard(HOLOGRID_TEXTURE, false, false))
                    .setTexturingState(new TexturingStateShard("mio_icif" + "_nano_hologrid_scroll",
                            () -> RenderSystem.setTextureMatrix(new Matrix4f().translation(scrollU, scrollV, 0)),
                            RenderSystem::resetTextureMatrix))
                    .setTransparencyState(ADDITIVE_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setLightmapState(LIGHTMAP)
                    .setOverlayState(OVERLAY)
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    public static final ResourceLocation HEXMESH_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("mio_icif", "textures/effect/nano_hexmesh.png");
    /** additive hex mesh, scrolled slower than the grid and against its v direction */
    public static final RenderType HEXMESH = create("mio_icif" + "_nano_hexmesh",
            DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(RENDERTYPE_ENERGY_SWIRL_SHADER)
                    .setTextureState(new TextureStateShard(HEXMESH_TEXTURE, false, false))
                    .setTexturingState(new TexturingStateShard("mio_icif" + "_nano_hexmesh_scroll",
                            () -> RenderSystem.setTextureMatrix(new Matrix4f().translation(scrollU * 0.25f, -scrollV * 0.15f, 0)),
                            RenderSystem::resetTextureMatrix))
                    .setTransparencyState(ADDITIVE_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setLightmapState(LIGHTMAP)
                    .setOverlayState(OVERLAY)
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    // ---- refract (used only if the program loaded) ----

    /**
     * Distortion pass over the body: samples the copied scene through the refract program.
     */
    public static final RenderType REFRACT = create("mio_icif" + "_nano_refract",
            DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, false, false,
            RenderType.CompositeState.builder()
                    .setShaderState(new RenderStateShard.ShaderStateShard(() -> refractShader))
                    .setTextureState(new TextureStateShard(SCENE_TEXTURE, false, false))
                    .setTransparencyState(NO_TRANSPARENCY)
                    .setCullState(CULL)
                    .setLightmapState(NO_LIGHTMAP)
                    .setOverlayState(NO_OVERLAY)
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    /**
     * Heat-haze pass: position/color quads that sample the copied scene through the haze program.
     */
    public static final RenderType HAZE = create("mio_icif" + "_nano_haze",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 4096, false, false,
            RenderType.CompositeState.builder()
                    .setShaderState(new RenderStateShard.ShaderStateShard(() -> hazeShader))
                    .setTextureState(new TextureStateShard(SCENE_TEXTURE, false, false))
                    .setTransparencyState(NO_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    static void registerShaders(RegisterShadersEvent e) {
        try {
            e.registerShader(new ShaderInstance(e.getResourceProvider(),
                            ResourceLocation.fromNamespaceAndPath("mio_icif", "nano_refract"),
                            DefaultVertexFormat.NEW_ENTITY),
                    s -> refractShader = s);
            e.registerShader(new ShaderInstance(e.getResourceProvider(),
                            ResourceLocation.fromNamespaceAndPath("mio_icif", "nano_haze"),
                            DefaultVertexFormat.POSITION_COLOR),
                    s -> hazeShader = s);
            // Reset on each successful reload, so a resource reload can bring refraction back
            // after an earlier failure.
            failed = false;
        } catch (IOException | RuntimeException ex) {
            failed = true;
            // Both programs are cleared together; refraction() needs both, so one loaded program
            // alone must not enable the passes.
            refractShader = null;
            hazeShader = null;
            Singularity_Iteration.LOGGER.warn("Nano suit refraction shaders did not load; the camouflage uses the hologram grid only", ex);
        }
    }

    /** both programs loaded, nothing has failed, and the config turned refraction on */
    public static boolean refraction() {
        // Checked on every call, so toggling the config takes effect on the next frame with no
        // reload.
        return !failed && refractShader != null && hazeShader != null && FcsClientConfig.nanoRefraction();
    }

    static void setScroll(float u, float v) {
        scrollU = u;
        scrollV = v;
    }

    /**
     * Copy the main frame into the scene copy for the refraction passes to read.
     * False when refraction is off or the copy failed.
     */
    static boolean copyScene() {
        if (!refraction()) {
            return false;
        }
        Minecraft mc = Minecraft.getInstance();
        RenderTarget main = mc.getMainRenderTarget();
        try {
            // The copy must match the main target's size exactly, because the blit maps the whole
            // main frame one to one; a window resize is caught here on the next call.
            if (copy == null || copy.width != main.width || copy.height != main.height) {
                if (copy == null) {
                    copy = new TextureTarget(main.width, main.height, false, Minecraft.ON_OSX);
                } else {
                    copy.resize(main.width, main.height, Minecraft.ON_OSX);
                }
                // Linear filtering lets the refraction passes sample the copy at offset,
                // non-integer coordinates without blockiness.
                copy.setFilterMode(GL11.GL_LINEAR);
            }
            // Registered once, on the first successful copy; the texture id is looked up lazily,
            // so later resizes need no re-registration.
            if (!textureRegistered) {
                mc.getTextureManager().register(SCENE_TEXTURE, new SceneTexture());
                textureRegistered = true;
            }
            // The blit copies only color, and nearest filtering is enough because source and
            // destination sizes are equal.
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.frameBufferId);
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, copy.frameBufferId);
            GlStateManager._glBlitFrameBuffer(0, 0, main.width, main.height,
                    0, 0, copy.width, copy.height,
                    GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
            // Rebinds the main target for writing so that drawing after the copy lands on the main
            // frame, not on the copy.
            main.bindWrite(false);
            return true;
        } catch (RuntimeException ex) {
            // Any failure here sets the same flag as a shader load failure, so refraction() stays
            // false from now on and only the grid is drawn.
            failed = true;
            Singularity_Iteration.LOGGER.warn("Nano suit scene copy failed; refraction is off for this session", ex);
            // The main target is rebound even on failure, since the draw binding may already point
            // at the copy.
            main.bindWrite(false);
            return false;
        }
    }

    /** Thin id shim over the copy's color texture (looked up on every call, so resizes are picked up) */
    private static final class SceneTexture extends AbstractTexture {
        @Override
        public void load(ResourceManager manager) {
            // the framebuffer is the source of truth
        }

        @Override
        public int getId() {
            // Returns 0 before the first copy exists, so sampling the scene texture then reads no
            // texture rather than a stale id.
            return copy == null ? 0 : copy.getColorTextureId();
        }

        @Override
        public void releaseId() {
            // target-owned
        }
    }
}
