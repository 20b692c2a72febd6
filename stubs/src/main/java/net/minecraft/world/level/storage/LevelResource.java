// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.storage;

/** A file or folder inside a world's save folder. */
public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");

    public String getId() {
        return id;
    }
}
