// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** The height bounds generation works in: the level's bottom and its height. */
public class WorldGenerationContext {
    private final int minY;
    private final int height;

    public WorldGenerationContext(ChunkGenerator generator, LevelHeightAccessor level) {
        this(Math.max(level.getMinY(), generator.getMinY()), Math.min(level.getHeight(), generator.getGenDepth()));
    }

    protected WorldGenerationContext(int minY, int height) {
        this.minY = minY;
        this.height = height;
    }

    public int getMinGenY() {
        return minY;
    }

    public int getGenDepth() {
        return height;
    }
}
