// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.chunk;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.biome.BiomeSource;

/**
 * Makes chunks from a biome source (the stand-in generates no chunks; generators answer questions
 * about their heights and columns). Written as {"type": the generator codec's id, ...its fields}.
 */
public abstract class ChunkGenerator {
    public static final Codec<ChunkGenerator> CODEC = BuiltInRegistries.CHUNK_GENERATOR.byNameCodec()
            .dispatch(ChunkGenerator::codec, Function.identity());

    protected final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    /** The map codec of this generator's fields, registered in BuiltInRegistries.CHUNK_GENERATOR (subclasses give theirs). */
    protected MapCodec<? extends ChunkGenerator> codec() {
        return null;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    /**
     * Fixed here. In Minecraft this method is abstract, and each generator gives its own.
     */
    public int getMinY() {
        return -64;
    }

    public int getGenDepth() {
        return 384;
    }

    public int getSeaLevel() {
        return 63;
    }

    /**
     * The nearest recorded start of one of the structures, searching chunks outward from the
     * position up to the radius (in chunks): the start's chunk corner and the structure, or null.
     */
    public com.mojang.datafixers.util.Pair<net.minecraft.core.BlockPos, net.minecraft.core.Holder<net.minecraft.world.level.levelgen.structure.Structure>> findNearestMapStructure(
            net.minecraft.server.level.ServerLevel level, net.minecraft.core.HolderSet<net.minecraft.world.level.levelgen.structure.Structure> structures,
            net.minecraft.core.BlockPos pos, int radius, boolean skipKnown) {
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        for (int r = 0; r <= radius; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    net.minecraft.world.level.ChunkPos chunk = new net.minecraft.world.level.ChunkPos(cx + dx, cz + dz);
                    for (net.minecraft.core.Holder<net.minecraft.world.level.levelgen.structure.Structure> h : structures) {
                        var start = level.structureStartsIn(chunk).get(h.value());
                        if (start != null && start.isValid()) {
                            return com.mojang.datafixers.util.Pair.of(chunk.getWorldPosition(), h);
                        }
                    }
                }
            }
        }
        return null;
    }

    /** One above the highest block the heightmap type counts in the generated column (an empty generator: the bottom). */
    public int getBaseHeight(int x, int z, net.minecraft.world.level.levelgen.Heightmap.Types type,
                             net.minecraft.world.level.LevelHeightAccessor level, net.minecraft.world.level.levelgen.RandomState random) {
        return level.getMinY();
    }

    public int getFirstOccupiedHeight(int x, int z, net.minecraft.world.level.levelgen.Heightmap.Types type,
                                      net.minecraft.world.level.LevelHeightAccessor level, net.minecraft.world.level.levelgen.RandomState random) {
        return getBaseHeight(x, z, type, level, random) - 1;
    }

    /** The generated column at x, z (an empty generator: air). */
    public net.minecraft.world.level.NoiseColumn getBaseColumn(int x, int z, net.minecraft.world.level.LevelHeightAccessor level,
                                                               net.minecraft.world.level.levelgen.RandomState random) {
        return new net.minecraft.world.level.NoiseColumn(level.getMinY(),
                new net.minecraft.world.level.block.state.BlockState[0]);
    }
}
