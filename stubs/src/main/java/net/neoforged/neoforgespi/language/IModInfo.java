// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    /**
     * Object here; NeoForge returns an ArtifactVersion.
     */
    Object getVersion();

    IModFileInfo getOwningFile();
}
