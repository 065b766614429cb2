// Stand-in for Ponder's PonderIndex: the plugins added, the storyboards they register for each component (gathered once the mods' client setup is done) and each component's scenes compiled as Ponder's screen compiles them: the schematic read, the storyboard run into steps.
package net.createmod.ponder.foundation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public final class PonderIndex {
    private static final Logger LOGGER = LoggerFactory.getLogger(PonderIndex.class);
    private static final List<PonderPlugin> PLUGINS = new ArrayList<>();
    private static final Map<ResourceLocation, List<StoryBoard>> SCENES = new LinkedHashMap<>();

    /** A storyboard with the schematic its scene's world is made of. */
    public record StoryBoard(ResourceLocation schematic, PonderStoryBoard program) {}

    private PonderIndex() {}

    public static void addPlugin(PonderPlugin plugin) { PLUGINS.add(plugin); }

    /** Ponder's load: every plugin added so far registers its scenes afresh. */
    public static void registerAll() {
        SCENES.clear();
        for (PonderPlugin plugin : PLUGINS) {
            plugin.registerScenes(new PonderSceneRegistrationHelper<ResourceLocation>(plugin.getModId(),
                    (component, board) -> SCENES.computeIfAbsent(component, c -> new ArrayList<>()).add(board)));
        }
    }

    /** The ids of the items that open scenes, in the order registered. */
    public static Set<ResourceLocation> components() { return Collections.unmodifiableSet(SCENES.keySet()); }

    /** The component's scenes, each built afresh from its storyboard. */
    public static List<PonderScene> compile(ResourceLocation component) {
        List<PonderScene> scenes = new ArrayList<>();
        for (StoryBoard board : SCENES.getOrDefault(component, List.of())) {
            SceneBuilder scene = new SceneBuilder(board.schematic(), schematicSize(board.schematic()));
            board.program().program(scene, new SceneBuildingUtil());
            scenes.add(scene.scene());
        }
        return scenes;
    }

    /** The size of the structure in assets/&lt;ns&gt;/ponder/&lt;path&gt;.nbt; null, logged, when it is missing or unreadable. */
    private static Vec3i schematicSize(ResourceLocation id) {
        String path = "assets/" + id.getNamespace() + "/ponder/" + id.getPath() + ".nbt";
        try (InputStream in = PonderIndex.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                LOGGER.error("Ponder schematic {} not found", path);
                return null;
            }
            ListTag size = NbtIo.readCompressed(in, NbtAccounter.create(0x20000000L)).getList("size", Tag.TAG_INT);
            return new Vec3i(size.getInt(0), size.getInt(1), size.getInt(2));
        } catch (IOException e) {
            LOGGER.error("Ponder schematic {} unreadable: {}", path, e.getMessage());
            return null;
        }
    }
}
