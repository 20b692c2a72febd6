// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.resource;

import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.neoforged.fml.jarcontents.JarContents;

/** Packs read from a directory inside the mod's files. */
public final class JarContentsPackResources {
    private JarContentsPackResources() {
    }

    /** Opens the pack at a path inside the mod's files (its classes root on disk). */
    public record JarContentsResourcesSupplier(JarContents contents, String prefix) implements Pack.ResourcesSupplier {
        @Override
        public PackResources openPrimary(PackLocationInfo location) {
            return new PathPackResources(location, contents.root().resolve(prefix));
        }

        @Override
        public PackResources openFull(PackLocationInfo location, Pack.Metadata metadata) {
            // Ignores the metadata, so overlays are not applied, unlike Minecraft's full pack
            // open.
            return openPrimary(location);
        }
    }
}
