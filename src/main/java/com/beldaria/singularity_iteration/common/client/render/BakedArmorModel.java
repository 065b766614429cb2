package com.beldaria.singularity_iteration.common.client.render;

import com.beldaria.singularity_iteration.common.Singularity_Iteration;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Armor geometry baked per model part ({@code assets/mio_icif/armor_models/<name>.json}): an object from part name
 * ("right_arm", "left_hand", ...) to its quads, each quad four vertices of x,y,z,u,v (positions in pixels) followed by
 * the face normal, 23 numbers. A missing or unreadable file gives no geometry.
 */
public final class BakedArmorModel {
    /**
     * Part name to quads; stays empty when the file is missing or fails to parse.
     */
    private final Map<String, float[][]> geometry = new HashMap<>();

    public BakedArmorModel(ResourceLocation json) {
        var resource = Minecraft.getInstance().getResourceManager().getResource(json);
        // No such resource: leave the model empty instead of failing.
        if (resource.isEmpty()) return;
        try (Reader reader = resource.get().openAsReader()) {
            for (var part : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                JsonArray quads = part.getValue().getAsJsonArray();
                // 23 floats per quad: four vertices of five values each at 0 to 19, then the
                // normal at 20 to 22.
                float[][] out = new float[quads.size()][23];
                for (int q = 0; q < quads.size(); q++) {
                    JsonArray values = quads.get(q).getAsJsonArray();
                    // A quad with fewer than 23 numbers throws and empties the whole model;
                    // numbers past the 23rd are ignored.
                    for (int i = 0; i < 23; i++) out[q][i] = values.get(i).getAsFloat();
                }
                geometry.put(part.getKey(), out);
            }
        } catch (Exception e) {
            // Cleared so a partly read file gives no geometry at all, never just some of its
            // parts.
            geometry.clear();
            Singularity_Iteration.LOGGER.error("Cannot read armor model {}", json, e);
        }
    }

    public Map<String, float[][]> geometry() { return geometry; }

    /** Draws the quads on the part's pose, all vertices in the tint; nothing when the part has no geometry. */
    public static void draw(PoseStack pose, VertexConsumer vc, ModelPart part, @Nullable float[][] quads,
                            int light, int overlay, int tint) {
        if (quads == null) return;
        // Pushed so the part's transform applies only to these quads.
        pose.pushPose();
        part.translateAndRotate(pose);
        PoseStack.Pose last = pose.last();
        for (float[] q : quads) {
            for (int i = 0; i < 4; i++) {
                int k = i * 5;
                // Positions are in pixels; dividing by 16 gives blocks, so 8 becomes 0.5.
                vc.addVertex(last, q[k] / 16.0F, q[k + 1] / 16.0F, q[k + 2] / 16.0F).setColor(tint)
                        .setUv(q[k + 3], q[k + 4]).setOverlay(overlay).setLight(light).setNormal(last, q[20], q[21], q[22]);
            }
        }
        pose.popPose();
    }
}
