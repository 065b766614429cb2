/*
 * Loads the JSON attachment model for an id from the client resource manager under the mio_icif
 * namespace and turns it into a texture plus a list of segments. Each segment is tied to a body
 * part and carries an optional glow, an optional animation and its quad geometry. get memoizes
 * load in a shared cache under the class lock, and invalidate empties that cache so the next get
 * reads the resources again. A missing file or any read or parse exception yields the shared EMPTY
 * instance, which isEmpty reports as empty because its texture is null.
 */
package com.beldaria.singularity_iteration.common.client.render;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.beldaria.singularity_iteration.common.Singularity_Iteration;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Parsed core presentation model ({@code assets/mio_icif/armor_models/attachments/<id>.json}). */
public final class CoreAttachmentModel {

    /**
     * parse maps any part string other than head, left_arm or right_arm to BODY.
     */
    public enum Part { HEAD, BODY, LEFT_ARM, RIGHT_ARM }

    /**
     * NONE covers both a segment with no glow key and any unrecognised glow value.
     */
    public enum Glow { NONE, SOLAR, THRUST, PULSE, IDLE }

    /**
     * parse picks ACTIVE when the anim has no drive key or an unknown value.
     */
    public enum Drive { SOLAR, THRUST, ACTIVE }

    /**
     * axis and pivot come from three-element JSON arrays; the scalar fields read as 0 when absent,
     * except period, which parse raises to at least 0.1.
     */
    public record Anim(String type, float ax, float ay, float az,
                       float px, float py, float pz,
                       float open, float closed, float speed, float amplitude, float period,
                       Drive drive) {}

    /**
     * quads holds only the quads that passed parse's size check, so each array has exactly 23
     * floats.
     */
    public record Segment(String name, Part part, boolean emissive, Glow glow, @Nullable Anim anim,
                          // 23 floats per quad: 4 × (x, y, z, u, v), then the normal (nx, ny, nz)
                          float[][] quads) {}

    /**
     * Keyed by attachment id and touched only inside the synchronized get and invalidate, because
     * HashMap is not thread-safe on its own.
     */
    private static final Map<String, CoreAttachmentModel> CACHE = new HashMap<>();
    /**
     * One shared instance returned for every missing or unreadable model.
     */
    private static final CoreAttachmentModel EMPTY = new CoreAttachmentModel(null, List.of());

    private final @Nullable ResourceLocation texture;
    private final List<Segment> segments;

    private CoreAttachmentModel(@Nullable ResourceLocation texture, List<Segment> segments) {
        this.texture = texture;
        this.segments = segments;
    }

    public @Nullable ResourceLocation texture() { return texture; }

    public List<Segment> segments() { return segments; }

    /**
     * True for EMPTY, whose texture is null, and for a parsed model with no segments.
     */
    public boolean isEmpty() { return texture == null || segments.isEmpty(); }

    /**
     * Failed loads are cached as EMPTY too, so a missing or broken file is not looked up again
     * until invalidate runs.
     */
    public static synchronized CoreAttachmentModel get(String id) {
        return CACHE.computeIfAbsent(id, CoreAttachmentModel::load);
    }

    public static synchronized void invalidate() {
        CACHE.clear();
    }

    /**
     * Builds the path from the id, e.g. id "core" becomes
     * mio_icif:armor_models/attachments/core.json. The catch also covers exceptions thrown by
     * parse on bad JSON shapes.
     */
    private static CoreAttachmentModel load(String id) {
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(
                "mio_icif", "armor_models/attachments/" + id + ".json");
        var opt = Minecraft.getInstance().getResourceManager().getResource(file);
        if (opt.isEmpty()) {
            return EMPTY;
        }
        try (Reader reader = opt.get().openAsReader()) {
            return parse(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (Exception exception) {
            Singularity_Iteration.LOGGER.error("Cannot read core attachment {}", file, exception);
            return EMPTY;
        }
    }

    /**
     * The keys texture, segments, part, name, quads, v and n are required, and a missing one
     * throws; glow, anim, emissive and the anim's scalar fields are optional.
     */
    public static CoreAttachmentModel parse(JsonObject root) {
        ResourceLocation texture = ResourceLocation.parse(root.get("texture").getAsString());
        List<Segment> segments = new ArrayList<>();
        for (JsonElement sElement : root.getAsJsonArray("segments")) {
            JsonObject s = sElement.getAsJsonObject();
            Part part = switch (s.get("part").getAsString()) {
                case "head" -> Part.HEAD;
                case "left_arm" -> Part.LEFT_ARM;
                case "right_arm" -> Part.RIGHT_ARM;
                default -> Part.BODY;
            };
            Glow glow = s.has("glow") ? switch (s.get("glow").getAsString()) {
                case "solar" -> Glow.SOLAR;
                case "thrust" -> Glow.THRUST;
                case "pulse" -> Glow.PULSE;
                case "idle" -> Glow.IDLE;
                default -> Glow.NONE;
            } : Glow.NONE;
            Anim anim = null;
            if (s.has("anim")) {
                JsonObject a = s.getAsJsonObject("anim");
                JsonArray axis = a.getAsJsonArray("axis");
                JsonArray pivot = a.getAsJsonArray("pivot");
                Drive drive = switch (a.has("drive") ? a.get("drive").getAsString() : "active") {
                    case "solar" -> Drive.SOLAR;
                    case "thrust" -> Drive.THRUST;
                    default -> Drive.ACTIVE;
                };
                anim = new Anim(a.get("type").getAsString(),
                        axis.get(0).getAsFloat(), axis.get(1).getAsFloat(), axis.get(2).getAsFloat(),
                        pivot.get(0).getAsFloat(), pivot.get(1).getAsFloat(), pivot.get(2).getAsFloat(),
                        f(a, "open"), f(a, "closed"), f(a, "speed"), f(a, "amplitude"),
                        Math.max(0.1f, f(a, "period")), drive);
            }
            List<float[]> quads = new ArrayList<>();
            for (JsonElement qElement : s.getAsJsonArray("quads")) {
                JsonObject q = qElement.getAsJsonObject();
                JsonArray v = q.getAsJsonArray("v");
                JsonArray n = q.getAsJsonArray("n");
                // v must hold 4 corners × 5 values = 20 floats, and n must hold 3.
                if (v.size() != 20 || n.size() != 3) {
                    continue; // each malformed quad is dropped, never thrown
                }
                // Indices 0–19 take the vertex data in file order, and 20–22 take the normal.
                float[] quad = new float[23];
                for (int i = 0; i < 20; i++) {
                    quad[i] = v.get(i).getAsFloat();
                }
                for (int i = 0; i < 3; i++) {
                    quad[20 + i] = n.get(i).getAsFloat();
                }
                quads.add(quad);
            }
            segments.add(new Segment(s.get("name").getAsString(), part,
                    s.has("emissive") && s.get("emissive").getAsBoolean(), glow, anim,
                    quads.toArray(new float[0][])));
        }
        // List.copyOf gives callers an unmodifiable segment list.
        return new CoreAttachmentModel(texture, List.copyOf(segments));
    }

    /**
     * Optional numeric key: an absent key reads as 0.
     */
    private static float f(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsFloat() : 0f;
    }
}
