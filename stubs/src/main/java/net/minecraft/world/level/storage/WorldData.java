// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.storage;

/** The saved settings of a world. */
public interface WorldData {
    ServerLevelData overworldData();
}
