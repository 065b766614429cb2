// Stand-in for Ponder's SceneBuilder: records a storyboard's instructions as the scene's steps, each at the scene tick its idles have reached.
package net.createmod.ponder.api.scene;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.PonderScene.Step;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public final class SceneBuilder {
    private final ResourceLocation schematic;
    private final Vec3i schematicSize;
    private final List<Step> steps = new ArrayList<>();
    private final List<Integer> keyFrames = new ArrayList<>();
    private final WorldInstructions world = new WorldInstructions();
    private final OverlayInstructions overlay = new OverlayInstructions();
    private ResourceLocation id;
    private String title;
    private Selection basePlate;
    private int time;
    private boolean finished;

    public SceneBuilder(ResourceLocation schematic, Vec3i schematicSize) {
        this.schematic = schematic;
        this.schematicSize = schematicSize;
    }

    /** The scene's id is in the schematic's namespace. */
    public void title(String sceneId, String title) {
        this.id = ResourceLocation.fromNamespaceAndPath(schematic.getNamespace(), sceneId);
        this.title = title;
    }

    /** The base plate is the square of the scene's bottom layer, size by size, at the offsets. */
    public void configureBasePlate(int xOffset, int zOffset, int basePlateSize) {
        basePlate = Selection.fromTo(xOffset, 0, zOffset, xOffset + basePlateSize - 1, 0, zOffset + basePlateSize - 1);
    }

    public void showBasePlate() {
        add("base_plate", 0, basePlate, List.of(), null, Direction.UP.name());
    }

    public void idle(int ticks) {
        add("idle", ticks, null, List.of(), null, null);
        time += ticks;
    }

    public WorldInstructions world() { return world; }

    public OverlayInstructions overlay() { return overlay; }

    public void markAsFinished() { finished = true; }

    /** The scene as recorded so far. */
    public PonderScene scene() {
        return new PonderScene(id, title, schematic, schematicSize, List.copyOf(steps), List.copyOf(keyFrames), time, finished);
    }

    private int add(String kind, int ticks, Selection selection, List<Vec3> points, PonderPalette palette, String detail) {
        steps.add(new Step(time, kind, ticks, selection, points, palette, detail));
        return steps.size() - 1;
    }

    public final class WorldInstructions {
        public void showSection(Selection selection, Direction fadeInDirection) {
            add("section", 0, selection, List.of(), null, fadeInDirection.name());
        }
    }

    public final class OverlayInstructions {
        public TextElementBuilder showText(int duration) { return new TextElementBuilder(duration); }

        public void showOutline(PonderPalette color, Object slot, Selection selection, int duration) {
            add("outline", duration, selection, List.of(), color, String.valueOf(slot));
        }

        public void showLine(PonderPalette color, Vec3 start, Vec3 end, int duration) {
            add("line", duration, null, List.of(start, end), color, null);
        }
    }

    /** A text box shown for its duration; each call rewrites its step. */
    public final class TextElementBuilder {
        private final int index, at, duration;
        private String text = "";
        private Vec3 target;
        private PonderPalette color;

        private TextElementBuilder(int duration) {
            this.duration = duration;
            this.at = time;
            this.index = add("text", duration, null, List.of(), null, text);
        }

        public TextElementBuilder text(String text) { this.text = text; return update(); }

        public TextElementBuilder pointAt(Vec3 target) { this.target = target; return update(); }

        /** Where the box sits on the screen: nothing is drawn. */
        public TextElementBuilder placeNearTarget() { return this; }

        /** The box points at nothing and stands y pixels down the screen (nothing is drawn). */
        public TextElementBuilder independent(int y) { this.target = null; return update(); }

        public TextElementBuilder colored(PonderPalette color) { this.color = color; return update(); }

        /** Marks the box's tick on the timeline. */
        public TextElementBuilder attachKeyFrame() { keyFrames.add(at); return this; }

        private TextElementBuilder update() {
            steps.set(index, new Step(at, "text", duration, null, target == null ? List.of() : List.of(target), color, text));
            return this;
        }
    }
}
