// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

/** The stand-in's resource manager: the files under ROOT/ (data/ or assets/) of every class path entry, read on demand. */
public class ClasspathResourceManager implements ResourceManager {
    private final PackType type;
    private Map<Identifier, List<Resource>> index;

    public ClasspathResourceManager(PackType type) {
        this.type = type;
    }

    private synchronized Map<Identifier, List<Resource>> index() {
        if (index != null) return index;
        Map<Identifier, List<Resource>> out = new TreeMap<>();
        String root = type.getDirectory() + "/";
        for (String entry : net.minecraft.core.DataFiles.classPathEntries(type.getDirectory())) {
            File f = new File(entry);
            try {
                if (f.isDirectory()) {
                    Path base = f.toPath().resolve(type.getDirectory());
                    if (!Files.isDirectory(base)) continue;
                    try (Stream<Path> walk = Files.walk(base)) {
                        for (Path p : walk.filter(Files::isRegularFile).toList()) {
                            Identifier id = toId(base.relativize(p).toString().replace(File.separatorChar, '/'));
                            // Each resource's source pack id is the class path entry it came from,
                            // unlike Minecraft, where it is the id of the pack that holds the
                            // file.
                            if (id != null) out.computeIfAbsent(id, k -> new ArrayList<>()).add(new Resource(entry, () -> Files.newInputStream(p)));
                        }
                    }
                } else if (f.isFile() && entry.endsWith(".jar")) {
                    try (JarFile jar = new JarFile(f)) {
                        for (JarEntry e : java.util.Collections.list(jar.entries())) {
                            if (e.isDirectory() || !e.getName().startsWith(root)) continue;
                            Identifier id = toId(e.getName().substring(root.length()));
                            String name = e.getName();
                            if (id != null) out.computeIfAbsent(id, k -> new ArrayList<>()).add(new Resource(entry, () -> {
                                JarFile j = new JarFile(f);
                                return new java.io.FilterInputStream(j.getInputStream(j.getEntry(name))) {
                                    @Override
                                    public void close() throws IOException {
                                        super.close();
                                        j.close();
                                    }
                                };
                            }));
                        }
                    }
                }
            } catch (IOException | RuntimeException ignored) {
                // an unreadable class path entry has no resources for the stand-in
            }
        }
        index = out;
        return out;
    }

    private static Identifier toId(String relative) {
        int slash = relative.indexOf('/');
        if (slash <= 0) return null;
        return Identifier.tryParse(relative.substring(0, slash) + ":" + relative.substring(slash + 1));
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        List<Resource> stack = index().get(id);
        // The first class path entry holding the id wins, in the order DataFiles.classPathEntries
        // lists them, unlike Minecraft, where the copy from the highest-priority pack wins.
        return stack == null || stack.isEmpty() ? Optional.empty() : Optional.of(stack.get(0));
    }

    @Override
    public Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter) {
        Map<Identifier, Resource> out = new LinkedHashMap<>();
        listResourceStacks(folder, filter).forEach((id, stack) -> out.put(id, stack.get(0)));
        return out;
    }

    @Override
    public Map<Identifier, List<Resource>> listResourceStacks(String folder, Predicate<Identifier> filter) {
        Map<Identifier, List<Resource>> out = new LinkedHashMap<>();
        String prefix = folder.endsWith("/") ? folder : folder + "/";
        index().forEach((id, stack) -> {
            if (id.getPath().startsWith(prefix) && filter.test(id)) out.put(id, List.copyOf(stack));
        });
        return out;
    }
}
