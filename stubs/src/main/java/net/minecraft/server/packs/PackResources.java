// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.server.packs;

import java.io.InputStream;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.IoSupplier;

/** The files of a pack: at its root, and under assets/ or data/ by id; null when absent. */
public interface PackResources extends AutoCloseable {
    IoSupplier<InputStream> getRootResource(String... path);

    IoSupplier<InputStream> getResource(PackType type, Identifier id);

    PackLocationInfo location();

    default String packId() {
        return location().id();
    }

    @Override
    default void close() {
    }
}
