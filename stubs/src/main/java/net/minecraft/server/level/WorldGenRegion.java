// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;

/**
 * The level a chunk generates in. The stand-in generates no chunks (features are placed straight into the
 * server level), so no region is ever made; the type is here for the code that checks for it.
 */
public abstract class WorldGenRegion implements WorldGenLevel {
    public abstract ChunkPos getCenter();
}
