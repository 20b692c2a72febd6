// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import org.jspecify.annotations.Nullable;

/** Gives the biome at a quart position from the climate sampler. */
public abstract class BiomeSource {
    public static final Codec<BiomeSource> CODEC = Codec.lazyInitialized(() -> MappedRegistry.<MapCodec<? extends BiomeSource>>forKey(
            Registries.BIOME_SOURCE).byNameCodec().dispatch(BiomeSource::codec, codec -> codec));
    private Set<Holder<Biome>> possibleBiomes;

    protected BiomeSource() {
    }

    protected abstract MapCodec<? extends BiomeSource> codec();

    protected abstract Stream<Holder<Biome>> collectPossibleBiomes();

    public Set<Holder<Biome>> possibleBiomes() {
        if (possibleBiomes == null) {
            possibleBiomes = collectPossibleBiomes().collect(Collectors.toCollection(LinkedHashSet::new));
        }
        return possibleBiomes;
    }

    public abstract Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler);

    public void addDebugInfo(List<String> result, BlockPos feetPos, Climate.Sampler sampler) {
    }

    /** Searches square rings outward from (x, z) every step blocks for a biome the predicate accepts. */
    public @Nullable Pair<BlockPos, Holder<Biome>> findBiomeHorizontal(int x, int y, int z, int radius, int step,
            Predicate<Holder<Biome>> allowed, RandomSource random, boolean findClosest, Climate.Sampler sampler) {
        int quartY = QuartPos.fromBlock(y);
        int rings = Math.floorDiv(radius, step);
        Pair<BlockPos, Holder<Biome>> found = null;
        int count = 0;
        for (int ring = findClosest ? 0 : rings; findClosest ? ring <= rings : ring == rings; ring++) {
            for (int dz = -ring; dz <= ring; dz++) {
                boolean edgeZ = Math.abs(dz) == ring;
                for (int dx = -ring; dx <= ring; dx++) {
                    if (findClosest && !edgeZ && Math.abs(dx) != ring) {
                        continue;
                    }
                    int bx = x + dx * step;
                    int bz = z + dz * step;
                    Holder<Biome> biome = getNoiseBiome(QuartPos.fromBlock(bx), quartY, QuartPos.fromBlock(bz), sampler);
                    if (allowed.test(biome)) {
                        if (findClosest) {
                            return Pair.of(new BlockPos(bx, y, bz), biome);
                        }
                        // Otherwise pick one of the hits evenly.
                        if (found == null || random.nextInt(count + 1) == 0) {
                            found = Pair.of(new BlockPos(bx, y, bz), biome);
                        }
                        count++;
                    }
                }
            }
        }
        return found;
    }
}
