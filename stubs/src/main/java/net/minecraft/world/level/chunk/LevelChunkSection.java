// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

/** A 16-block-high slice of a chunk: a view of the chunk's states from its bottom y. */
public class LevelChunkSection {
    private final ChunkAccess chunk;
    private final int bottomY;

    public LevelChunkSection(ChunkAccess chunk, int bottomY) {
        this.chunk = chunk;
        this.bottomY = bottomY;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return chunk.getBlockState(new BlockPos(chunk.getPos().getMinBlockX() + (x & 15), bottomY + (y & 15),
                chunk.getPos().getMinBlockZ() + (z & 15)));
    }

    /** Whether any state of the section matches (the stand-in checks them all, so no false positives). */
    public boolean maybeHas(java.util.function.Predicate<BlockState> predicate) {
        return getStates().maybeHas(predicate);
    }

    public boolean hasOnlyAir() {
        return !getStates().maybeHas(s -> !s.isAir());
    }

    /**
     * Each call makes a new view. Minecraft returns the container the section stores.
     */
    public PalettedContainer<BlockState> getStates() {
        return new PalettedContainer<>(16, this::getBlockState);
    }

    public PalettedContainerRO<Holder<Biome>> getBiomes() {
        return new PalettedContainer<>(4, (qx, qy, qz) -> chunk.getNoiseBiome((chunk.getPos().getMinBlockX() >> 2) + qx,
                (bottomY >> 2) + qy, (chunk.getPos().getMinBlockZ() >> 2) + qz));
    }
}
