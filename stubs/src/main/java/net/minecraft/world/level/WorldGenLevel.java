// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level;

/** The level features are placed in (the stand-in places them straight into the server level). */
public interface WorldGenLevel extends ServerLevelAccessor {
    long getSeed();
}
