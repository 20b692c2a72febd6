/*
 * Repaints the top block of every column in the chunk that holds the origin, according to which
 * configured grove biome set the column falls in. A per-seed cache supplies two simplex noises.
 * One sweep reads surface heights for an 18-by-18 grid, the chunk plus a one-block ring. Each
 * column then looks up its biome just above the surface, blends a broad and a fine noise into a
 * value in 0 to 1, and maps ranges of that value to a block. Coal columns that lie in a local
 * hollow with a low value become a one-block pool of water over clay. place returns true if any
 * block changed, and reports the elapsed time to GiantTreeFeature.time.
 */
package com.weltatix.primitivecraft.world.r13.giants;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * The grove floor. Two noise fields paint the ground: coal groves as mires of mud, moss,
 * rooted earth and podzol with shallow pools over clay, sequoia groves as needle litter and moss.
 */
public class GroveGroundFeature extends Feature<GroveGroundFeature.Config> {
    /**
     * Both sets are read as biome lists under the keys "coal" and "sequoia".
     */
    public record Config(HolderSet<Biome> coal, HolderSet<Biome> sequoia) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                RegistryCodecs.homogeneousList(Registries.BIOME).fieldOf("coal").forGetter(Config::coal),
                RegistryCodecs.homogeneousList(Registries.BIOME).fieldOf("sequoia").forGetter(Config::sequoia)
        ).apply(instance, Config::new));
    }

    public GroveGroundFeature(Codec<Config> codec) {
        super(codec);
    }

    /** per-seed fields: a broad paint pattern and a finer tint, both deterministic. */
    private static final Map<Long, SimplexNoise[]> NOISES = new ConcurrentHashMap<>();

    static SimplexNoise[] noises(long seed) {
        // The random is seeded with the world seed XORed with a constant, and both noises draw
        // from it in turn, so the first and second fields are fixed for a given seed.
        // computeIfAbsent on the concurrent map builds each seed's pair only once.
        SimplexNoise[] pair = NOISES.computeIfAbsent(seed, boxed -> {
            RandomSource random = RandomSource.create(boxed ^ 0x6A11E5L);
            return new SimplexNoise[] {new SimplexNoise(random), new SimplexNoise(random)};
        });
        // Once more than eight seeds are cached, every entry except the current seed is dropped.
        if (NOISES.size() > 8) NOISES.keySet().removeIf(k -> k != seed);
        return pair;
    }

    /**
     * Every block this feature paints is in this list, so ground it has already painted can be
     * repainted. Water and clay from pools are not in the list.
     */
    static boolean paintable(BlockState s) {
        return s.is(Blocks.GRASS_BLOCK) || s.is(Blocks.DIRT) || s.is(Blocks.PODZOL)
                || s.is(Blocks.COARSE_DIRT) || s.is(Blocks.MOSS_BLOCK) || s.is(Blocks.MUD)
                || s.is(Blocks.ROOTED_DIRT);
    }

    @Override
    public boolean place(FeaturePlaceContext<GroveGroundFeature.Config> context) {
        // With the flag off or benchOff set, nothing is painted and the feature reports no
        // placement.
        if (!ModR13Giants.on(ModR13Giants.GROUND)) return false;
        long startNanos = System.nanoTime();
        WorldGenLevel level = context.level();
        SimplexNoise[] noise = noises(level.getSeed());
        // paint the whole chunk the origin lies in
        int x0 = context.origin().getX() & ~15;
        int z0 = context.origin().getZ() & ~15;
        Map<Holder<Biome>, Integer> styles = new IdentityHashMap<>();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int[][] ground = new int[18][18];
        // one heightmap sweep over the chunk plus a one-block ring around it
        for (int i = 0; i < 18; i++) {
            for (int j = 0; j < 18; j++) {
                // getHeight gives the first free y above the column, so subtracting 1 gives the
                // top block. Cell [i][j] is column (x0+i-1, z0+j-1): indices 1 to 16 are the chunk
                // and 0 and 17 are the ring.
                ground[i][j] = level.getHeight(GiantTree.floor(level), x0 + i - 1, z0 + j - 1) - 1;
            }
        }
        boolean changed = false;
        for (int dx = 0; dx < 16; dx++) {
            label:
            for (int dz = 0; dz < 16; dz++) {
                int x = x0 + dx;
                int z = z0 + dz;
                int y = ground[dx + 1][dz + 1];
                // Skips columns whose surface lies within eight blocks of the world bottom, such
                // as empty columns.
                if (y <= level.getMinY() + 8) continue;
                Holder<Biome> biome = level.getBiome(p.set(x, y + 1, z));
                // Styles are cached per biome holder by identity. A biome in both sets is treated
                // as coal, because coal is tested first.
                int style = styles.computeIfAbsent(biome, b ->
                        (context.config().coal().contains(b) ? 1
                                : context.config().sequoia().contains(b) ? 2 : 0));
                if (style == 0) continue;
                BlockState top = level.getBlockState(p.set(x, y, z));
                // Only soil tops with no fluid above them are painted, so underwater floors are
                // left alone.
                if (!paintable(top) || !level.getFluidState(p.set(x, y + 1, z)).isEmpty()) continue;
                // Noise values in -1 to 1 map to 0 to 1. Dividing x and z by 14 gives broad
                // patches and dividing by 4 gives fine ones. For example, big = 0.5 and fine = 0.5
                // give v = 0.5, which is rooted dirt in both styles.
                double big = 0.5 + 0.5 * noise[0].getValue(x / 14.0, z / 14.0);
                double fine = 0.5 + 0.5 * noise[1].getValue(x / 4.0, z / 4.0);
                double v = big * 0.8 + fine * 0.2;
                BlockState paint;
                if (style == 1) {
                    // coal age: a swamp, with pools only where no neighbouring column is lower
                    boolean hollow = y <= ground[dx][dz + 1] && y <= ground[dx + 2][dz + 1]
                            && y <= ground[dx + 1][dz] && y <= ground[dx + 1][dz + 2];
                    // A pool needs v below 0.20, a hollow, and a replaceable block above. The
                    // labelled continue then skips painting for this column.
                    if (v < 0.20 && hollow && level.getBlockState(p.set(x, y + 1, z)).canBeReplaced()) {
                        level.setBlock(p.set(x, y + 1, z), Blocks.AIR.defaultBlockState(), 2);
                        level.setBlock(p.set(x, y, z), Blocks.WATER.defaultBlockState(), 2);
                        level.setBlock(p.set(x, y - 1, z), Blocks.CLAY.defaultBlockState(), 2);
                        changed = true;
                        continue label;
                    }
                    paint = v < 0.32 ? Blocks.MUD.defaultBlockState()
                            : v < 0.46 ? Blocks.MOSS_BLOCK.defaultBlockState()
                            : v < 0.56 ? Blocks.ROOTED_DIRT.defaultBlockState()
                            : v < 0.62 ? Blocks.PODZOL.defaultBlockState()
                            : Blocks.GRASS_BLOCK.defaultBlockState();
                } else {
                    paint = v < 0.36 ? Blocks.PODZOL.defaultBlockState()
                            : v < 0.44 ? Blocks.COARSE_DIRT.defaultBlockState()
                            : v < 0.52 ? Blocks.ROOTED_DIRT.defaultBlockState()
                            : v < 0.64 ? Blocks.MOSS_BLOCK.defaultBlockState()
                            : Blocks.GRASS_BLOCK.defaultBlockState();
                }
                // Writing only real changes keeps `changed` true only when the world was actually
                // edited.
                if (!top.is(paint.getBlock())) {
                    level.setBlock(p.set(x, y, z), paint, 2);
                    changed = true;
                }
            }
        }
        GiantTreeFeature.time("ground", System.nanoTime() - startNanos);
        return changed;
    }
}
