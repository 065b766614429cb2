// Stand-in for Ponder's PonderScene: a compiled scene, kept as its steps in time order (nothing is drawn).
package net.createmod.ponder.foundation;

import java.util.List;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * @param schematicSize the size of the structure the scene's world is made of; null when its file is missing
 * @param keyFrames the scene ticks the timeline marks
 * @param length the scene's ticks, the sum of its idles
 */
public record PonderScene(ResourceLocation id, String title, ResourceLocation schematic, Vec3i schematicSize,
                          List<Step> steps, List<Integer> keyFrames, int length, boolean finished) {

    /**
     * One instruction, starting at scene tick {@code at}. Kinds: {@code idle}, {@code base_plate} and {@code section}
     * (detail: the direction it fades in from), {@code text} (detail: the text; points: where it points, none when
     * independent), {@code outline} (detail: its slot) and {@code line} (points: its two ends).
     */
    public record Step(int at, String kind, int ticks, Selection selection, List<Vec3> points, PonderPalette palette, String detail) {}

    public List<Step> steps(String kind) {
        return steps.stream().filter(s -> s.kind().equals(kind)).toList();
    }
}
