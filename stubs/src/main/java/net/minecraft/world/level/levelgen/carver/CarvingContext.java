// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.carver;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldGenerationContext;

/** What a carver reads while carving a chunk. */
public class CarvingContext extends WorldGenerationContext {
    private final RandomState randomState;

    /**
     * The generator is ignored here; the host derives these bounds from it.
     */
    public CarvingContext(ChunkGenerator generator, int minY, int height, RandomState randomState) {
        super(minY, height);
        this.randomState = randomState;
    }

    public RandomState randomState() {
        return randomState;
    }
}
