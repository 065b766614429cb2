// Stand-in for Ponder's PonderSceneRegistrationHelper: binds storyboards, each with its schematic in the plugin's namespace, to the components (item ids) that open them.
package net.createmod.ponder.api.registration;

import java.util.List;
import java.util.function.BiConsumer;

import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.resources.ResourceLocation;

public final class PonderSceneRegistrationHelper<T> {
    private final String namespace;
    private final BiConsumer<T, PonderIndex.StoryBoard> sink;

    public PonderSceneRegistrationHelper(String namespace, BiConsumer<T, PonderIndex.StoryBoard> sink) {
        this.namespace = namespace;
        this.sink = sink;
    }

    @SafeVarargs
    public final MultiSceneBuilder forComponents(T... components) {
        return new MultiSceneBuilder(List.of(components));
    }

    /** The storyboards given here open from every one of the components. */
    public final class MultiSceneBuilder {
        private final List<T> components;

        private MultiSceneBuilder(List<T> components) { this.components = components; }

        /** The schematic is assets/&lt;namespace&gt;/ponder/&lt;schematicPath&gt;.nbt. */
        public MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard) {
            var entry = new PonderIndex.StoryBoard(ResourceLocation.fromNamespaceAndPath(namespace, schematicPath), storyBoard);
            components.forEach(c -> sink.accept(c, entry));
            return this;
        }
    }
}
