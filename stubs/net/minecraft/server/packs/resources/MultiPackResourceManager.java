// Stand-in for Minecraft's MultiPackResourceManager: the data/ (server) or assets/ (client) folders of the given pack roots, later roots overriding earlier ones.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class MultiPackResourceManager implements ResourceManager {
    private final List<Path> packs;
    private final String type;

    public MultiPackResourceManager(List<Path> packRoots) { this(packRoots, "data"); }
    public MultiPackResourceManager(List<Path> packRoots, String type) { this.packs = List.copyOf(packRoots); this.type = type; }

    @Override
    public Optional<Resource> getResource(ResourceLocation id) {
        for (int i = packs.size() - 1; i >= 0; i--) {
            Path file = packs.get(i).resolve(type).resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(file)) return Optional.of(new Resource(file));
        }
        return Optional.empty();
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        listResourceStacks(path, filter).forEach((id, copies) -> found.put(id, copies.get(copies.size() - 1)));
        return found;
    }

    @Override
    public Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> found = new TreeMap<>();
        for (Path pack : packs) {
            Path data = pack.resolve(type);
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path ns : namespaces.toList()) {
                    Path dir = ns.resolve(path);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path f : files.filter(Files::isRegularFile).toList()) {
                            String rel = ns.relativize(f).toString().replace('\\', '/');
                            ResourceLocation id = ResourceLocation.tryParse(ns.getFileName() + ":" + rel);
                            if (id != null && filter.test(id)) found.computeIfAbsent(id, k -> new java.util.ArrayList<>()).add(new Resource(f));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }
}
