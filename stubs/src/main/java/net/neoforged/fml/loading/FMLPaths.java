// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

/** The game directory is the working directory; the configs are in its config folder. */
public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    public Path get() {
        Path gameDir = Paths.get("").toAbsolutePath();
        return this == CONFIGDIR ? gameDir.resolve("config") : gameDir;
    }
}
