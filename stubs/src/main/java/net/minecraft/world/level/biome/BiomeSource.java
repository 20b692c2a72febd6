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

    /**
     * Searches square rings outward from (x, z) for a biome the predicate accepts, on the biome grid:
     * the radius (given in blocks) and the step are counted in quarts (4 blocks).
     */
    public @Nullable Pair<BlockPos, Holder<Biome>> findBiomeHorizontal(int x, int y, int z, int radius, int step,
            Predicate<Holder<Biome>> allowed, RandomSource random, boolean findClosest, Climate.Sampler sampler) {
        int quartX = QuartPos.fromBlock(x);
        int quartY = QuartPos.fromBlock(y);
        int quartZ = QuartPos.fromBlock(z);
        int quartRadius = QuartPos.fromBlock(radius);
        Pair<BlockPos, Holder<Biome>> found = null;
        int count = 0;
        for (int ring = findClosest ? 0 : quartRadius; ring <= quartRadius; ring += step) {
            for (int dz = -ring; dz <= ring; dz += step) {
                boolean edgeZ = Math.abs(dz) == ring;
                for (int dx = -ring; dx <= ring; dx += step) {
                    if (findClosest && !edgeZ && Math.abs(dx) != ring) {
                        continue;
                    }
                    int bx = QuartPos.toBlock(quartX + dx);
                    int bz = QuartPos.toBlock(quartZ + dz);
                    Holder<Biome> biome = getNoiseBiome(quartX + dx, quartY, quartZ + dz, sampler);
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
