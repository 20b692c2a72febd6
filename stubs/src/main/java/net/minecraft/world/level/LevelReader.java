// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

/** Everything a level can be asked without changing it: blocks, heights, biomes, light, chunks. */
public interface LevelReader extends CollisionGetter {
    /** The chunk with these chunk coordinates (a view of the level's block map). */
    ChunkAccess getChunk(int chunkX, int chunkZ);

    /** The chunk, if it is there at that status (the stand-in's chunks always are). */
    default ChunkAccess getChunk(int chunkX, int chunkZ, net.minecraft.world.level.chunk.status.ChunkStatus status, boolean create) {
        return hasChunk(chunkX, chunkZ) ? getChunk(chunkX, chunkZ) : null;
    }

    default ChunkAccess getChunk(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    default boolean hasChunk(int chunkX, int chunkZ) {
        // Every chunk counts as present here, while Minecraft answers false for a chunk that is
        // not loaded.
        return true;
    }

    default boolean hasChunkAt(int x, int z) {
        return hasChunk(x >> 4, z >> 4);
    }

    default boolean hasChunkAt(BlockPos pos) {
        return hasChunkAt(pos.getX(), pos.getZ());
    }

    default boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && hasChunkAt(pos);
    }

    default boolean hasChunksAt(BlockPos from, BlockPos to) {
        // Always true here, whatever the corners, while Minecraft checks that each chunk between
        // them is loaded.
        return true;
    }

    boolean isClientSide();

    int getSeaLevel();

    RegistryAccess registryAccess();

    DimensionType dimensionType();

    /** The biome at a quarter-block position (x >> 2, y >> 2, z >> 2). */
    Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ);

    default Holder<Biome> getBiome(BlockPos pos) {
        return getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    /** One above the highest block of the column that the heightmap type counts (found by scanning down). */
    default int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = getMaxY(); y >= getMinY(); y--) {
            pos.set(x, y, z);
            if (type.isOpaque().test(getBlockState(pos))) return y + 1;
        }
        return getMinY();
    }

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    default boolean isWaterAt(BlockPos pos) {
        return getFluidState(pos).is(net.minecraft.tags.FluidTags.WATER);
    }

    default boolean containsAnyLiquid(AABB box) {
        int x0 = (int) Math.floor(box.minX), x1 = (int) Math.ceil(box.maxX);
        int y0 = (int) Math.floor(box.minY), y1 = (int) Math.ceil(box.maxY);
        int z0 = (int) Math.floor(box.minZ), z1 = (int) Math.ceil(box.maxZ);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                for (int z = z0; z < z1; z++) {
                    FluidState fluid = getFluidState(pos.set(x, y, z));
                    if (!fluid.isEmpty()) return true;
                }
            }
        }
        return false;
    }

    // ---- light (plain answers: see Level) ----

    /** Darkening of the sky light from the time of day and weather, 0 (day) to 11 (night). */
    int getSkyDarken();

    /** Light of one kind at a position, 0..15. */
    int getBrightness(LightLayer layer, BlockPos pos);

    /** Whether the sky is open above the position (no light-stopping block above it). */
    boolean canSeeSky(BlockPos pos);

    default int getRawBrightness(BlockPos pos, int skyDarken) {
        int sky = getBrightness(LightLayer.SKY, pos) - skyDarken;
        return Math.max(Math.max(sky, 0), getBrightness(LightLayer.BLOCK, pos));
    }

    default int getMaxLocalRawBrightness(BlockPos pos) {
        return getMaxLocalRawBrightness(pos, getSkyDarken());
    }

    default int getMaxLocalRawBrightness(BlockPos pos, int skyDarken) {
        if (pos.getX() < -30000000 || pos.getZ() < -30000000 || pos.getX() >= 30000000 || pos.getZ() >= 30000000) return 15;
        return getRawBrightness(pos, skyDarken);
    }

    default float getPathfindingCostFromLightLevels(BlockPos pos) {
        return getMaxLocalRawBrightness(pos) / 15.0F - 0.5F;
    }
}
