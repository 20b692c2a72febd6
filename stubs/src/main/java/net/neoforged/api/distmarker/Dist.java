// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
