// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.fml.jarcontents;

import java.nio.file.Path;

/** The mod's files: a directory on disk (the compiled classes and resources root). */
public record JarContents(Path root) {
}
