// Stand-in for GuideME's Guide: a guide with its item settings and extensions; build() registers it and reads its pages (assets/<ns>/guides/<ns>/<path>/**.md on the classpath).
package guideme;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import guideme.compiler.PageCompiler;
import guideme.document.block.LytDocument;
import guideme.extensions.Extension;
import guideme.extensions.ExtensionPoint;
import guideme.internal.GuideRegistry;

import net.minecraft.resources.ResourceLocation;

public final class Guide {
    private final ResourceLocation id;
    private final GuideItemSettings itemSettings;
    private final Map<ExtensionPoint<?>, List<Extension>> extensions;
    private final Map<ResourceLocation, String> pages;

    private Guide(ResourceLocation id, GuideItemSettings itemSettings, Map<ExtensionPoint<?>, List<Extension>> extensions) {
        this.id = id;
        this.itemSettings = itemSettings;
        this.extensions = extensions;
        this.pages = readPages(id);
    }

    public static Builder builder(ResourceLocation id) { return new Builder(id); }

    public ResourceLocation getId() { return id; }
    public GuideItemSettings getItemSettings() { return itemSettings; }
    public java.util.Set<ResourceLocation> getPageIds() { return pages.keySet(); }

    public <T extends Extension> List<T> getExtensions(ExtensionPoint<T> point) {
        return extensions.getOrDefault(point, List.of()).stream().map(point.extensionClass()::cast).toList();
    }

    /** The page compiled with this guide's tag compilers; null for an unknown page. */
    public LytDocument compilePage(ResourceLocation pageId) {
        String source = pages.get(pageId);
        return source == null ? null : PageCompiler.compile(this, pageId, source);
    }

    private static Map<ResourceLocation, String> readPages(ResourceLocation id) {
        String folder = "assets/" + id.getNamespace() + "/guides/" + id.getNamespace() + "/" + id.getPath();
        Map<ResourceLocation, String> out = new TreeMap<>();
        try {
            // Pages are read once, when the guide is built, and only from classpath folders on
            // disk; resources inside jars are skipped, unlike GuideME, which loads pages through
            // the game's resource reload.
            for (URL url : Collections.list(Guide.class.getClassLoader().getResources(folder))) {
                if (!"file".equals(url.getProtocol())) continue;
                Path root = Path.of(url.toURI());
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path f : files.filter(p -> p.toString().endsWith(".md")).toList()) {
                        String rel = root.relativize(f).toString().replace('\\', '/');
                        out.put(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), rel), Files.readString(f, StandardCharsets.UTF_8));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    public static final class Builder {
        private final ResourceLocation id;
        private GuideItemSettings itemSettings = GuideItemSettings.DEFAULT;
        private final Map<ExtensionPoint<?>, List<Extension>> extensions = new LinkedHashMap<>();

        private Builder(ResourceLocation id) { this.id = id; }

        public Builder itemSettings(GuideItemSettings settings) {
            this.itemSettings = settings;
            return this;
        }

        public <T extends Extension> Builder extension(ExtensionPoint<T> point, T extension) {
            extensions.computeIfAbsent(point, p -> new ArrayList<>()).add(extension);
            return this;
        }

        /** Makes the guide and registers it under its id. */
        public Guide build() {
            Guide guide = new Guide(id, itemSettings, extensions);
            GuideRegistry.register(guide);
            return guide;
        }
    }
}
