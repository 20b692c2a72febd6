// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

/** The game directory is the working directory. */
public enum FMLPaths {
    GAMEDIR;

    public Path get() {
        return Paths.get("").toAbsolutePath();
    }
}
