// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.storage;

/** The saved data of one server level (its time and weather live on the level in the stand-in). */
public interface ServerLevelData {
}
