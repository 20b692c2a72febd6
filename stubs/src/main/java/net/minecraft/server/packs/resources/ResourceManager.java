// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.Identifier;

/** Reads resources by id (namespace:path of ROOT/namespace/path); the stand-in's are the class path's. */
public interface ResourceManager {
    Optional<Resource> getResource(Identifier id);

    default Resource getResourceOrThrow(Identifier id) throws java.io.FileNotFoundException {
        return getResource(id).orElseThrow(() -> new java.io.FileNotFoundException(id.toString()));
    }

    /** Every resource under the folder whose id passes the filter. */
    Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter);

    /** Like listResources, with every copy of each id (one per class path entry holding it). */
    Map<Identifier, List<Resource>> listResourceStacks(String folder, Predicate<Identifier> filter);
}
