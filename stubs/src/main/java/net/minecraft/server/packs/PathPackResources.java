// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.IoSupplier;

/** A pack in a directory. */
public class PathPackResources implements PackResources {
    private final PackLocationInfo location;
    private final Path root;

    public PathPackResources(PackLocationInfo location, Path root) {
        this.location = location;
        this.root = root;
    }

    @Override
    public PackLocationInfo location() {
        return location;
    }

    private static IoSupplier<InputStream> file(Path p) {
        return Files.isRegularFile(p) ? () -> Files.newInputStream(p) : null;
    }

    @Override
    public IoSupplier<InputStream> getRootResource(String... path) {
        Path p = root;
        for (String part : path) p = p.resolve(part);
        return file(p);
    }

    @Override
    public IoSupplier<InputStream> getResource(PackType type, Identifier id) {
        return file(root.resolve(type.getDirectory()).resolve(id.getNamespace()).resolve(id.getPath()));
    }
}
