package com.weltatix.primitivecraft.world.r10.steppe;

import com.weltatix.primitivecraft.registry.ModWorld;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * Shared machinery for the steppe ground pass: the biome style table, the noise fields and the
 * column queries.
 *
 * <p>Everything in this class is deterministic in the world seed and the target block, so the
 * painted result does not depend on thread scheduling or chunk generation order.
 */
public final class SteppeGen {

    /** What a biome's ground looks like. */
    public enum Style implements StringRepresentable {
        STEPPE, PARKLAND, LOESS;

        public static final Codec<Style> CODEC = StringRepresentable.fromEnum(Style::values);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** One biome → {@link Style} mapping. */
    public record Rule(HolderSet<Biome> biomes, Style style) {
        public static final Codec<Rule> CODEC = RecordCodecBuilder.create(i -> i.group(
                        RegistryCodecs.homogeneousList(Registries.BIOME).fieldOf("biomes").forGetter(Rule::biomes),
                        Style.CODEC.fieldOf("style").forGetter(Rule::style))
                .apply(i, Rule::new));
    }

    /** The whole table: biome → {@link Style}. */
    public record Styles(List<Rule> rules) implements FeatureConfiguration {
        public static final Codec<Styles> CODEC = RecordCodecBuilder.create(i -> i.group(
                        Rule.CODEC.listOf().fieldOf("rules").forGetter(Styles::rules))
                .apply(i, Styles::new));

        /** First matching rule, or {@code null} — which means "not a steppe biome, leave the ground alone". */
        public Style styleOf(Holder<Biome> biome) {
            for (Rule rule : rules) {
                if (rule.biomes().contains(biome)) return rule.style();
            }
            return null;
        }
    }

    /** Every noise field the pass reads. Seeded once per world and cached on the seed. */
    public record Noises(SimplexNoise lawn, SimplexNoise patch, SimplexNoise detail, SimplexNoise scour,
            SimplexNoise depth, SimplexNoise trailA, SimplexNoise trailB, SimplexNoise trailMask, SimplexNoise warp) {

        static Noises of(long seed) {
            // All nine fields draw from one RandomSource in a fixed order, so reordering the
            // constructor calls reseeds every field and changes existing terrain.
            RandomSource r = RandomSource.create(seed ^ 0x5E99E5L);
            return new Noises(new SimplexNoise(r), new SimplexNoise(r), new SimplexNoise(r),
                    new SimplexNoise(r), new SimplexNoise(r), new SimplexNoise(r),
                    new SimplexNoise(r), new SimplexNoise(r), new SimplexNoise(r));
        }

        /** [0,1] lawn strength — high values make grass. */
        public double lawn(int x, int z) { return 0.5 + 0.5 * lawn.getValue(x / 31.0, z / 31.0); }

        /** [0,1] lawn patchiness. */
        public double patch(int x, int z) { return 0.5 + 0.5 * patch.getValue(x / 9.0, z / 9.0); }

        /** [0,1] coarse mottles. */
        public double detail(int x, int z) { return 0.5 + 0.5 * detail.getValue(x / 3.2, z / 3.2); }

        /** [0,1] scour strength — where bare ground shows through the sod. */
        public double scour(int x, int z) { return 0.5 + 0.5 * scour.getValue(x / 47.0, z / 47.0); }

        /** [0,1] loess depth. */
        public double depth(int x, int z) { return 0.5 + 0.5 * depth.getValue(x / 37.0, z / 37.0); }

        /** Trail distance (blocks, low = on a trail). Two domain-warped contour nets. */
        public double trail(int x, int z) {
            // Warp shifts the sample point by up to 9 blocks so trails wander instead of following
            // the raw noise contours.
            double wx = x + 9.0 * warp.getValue(x / 53.0, z / 53.0);
            // Swapped and offset coordinates make the z warp differ from the x warp while reusing
            // one noise field.
            double wz = z + 9.0 * warp.getValue(z / 53.0 + 40.0, x / 53.0);
            double a = contour(trailA, wx, wz, 64.0);
            // Where the mask is low only the first net exists; elsewhere the second net is sampled
            // on swapped axes so the two do not run parallel.
            if (trailMask.getValue(x / 140.0, z / 140.0) < 0.15) return a;
            return Math.min(a, contour(trailB, wz, wx, 41.0));
        }

        /** Signed-noise contour distance: |v| / |∇v|, in blocks near the zero crossings. */
        private static double contour(SimplexNoise noise, double x, double z, double scale) {
            double v = noise.getValue(x / scale, z / scale);
            // Central differences over one block on each side give the gradient per block, so v/g
            // approximates the distance in blocks to v = 0.
            double gx = (noise.getValue((x + 1) / scale, z / scale) - noise.getValue((x - 1) / scale, z / scale)) * 0.5;
            double gz = (noise.getValue(x / scale, (z + 1) / scale) - noise.getValue(x / scale, (z - 1) / scale)) * 0.5;
            double g = Math.sqrt(gx * gx + gz * gz);
            // A flat gradient would divide by almost zero; 99 reads as far from any trail.
            return g < 1.0e-6 ? 99.0 : Math.abs(v) / g;
        }
    }

    /**
     * Keyed by seed because one server can hold worlds with different seeds; concurrent because
     * chunks generate on several threads.
     */
    private static final Map<Long, Noises> NOISES = new ConcurrentHashMap<>();

    public static Noises noises(long seed) {
        Noises n = NOISES.computeIfAbsent(seed, Noises::of);
        // Caps the cache: past eight seeds every entry but the current one is dropped, so a
        // dropped seed is rebuilt identically on its next call.
        if (NOISES.size() > 8) NOISES.keySet().removeIf(k -> k != seed);
        return n;
    }

    /** Deterministic position hash — same seed, same grain everywhere. */
    public static long hash(int x, int z, long seed) {
        // Overflowing long multiplies are intended; the shifts and odd multiplier then mix high
        // bits back into the low bits the callers mask.
        long h = seed * 0x9E3779B97F4A7C15L + x * 0xC2B2AE3D27D4EB4FL + z * 0x165667B19E3779F9L;
        h ^= h >>> 29;
        h *= 0xBF58476D1CE4E5B9L;
        return h ^ (h >>> 32);
    }

    /** OCEAN_FLOOR_WG inside a worldgen region, OCEAN_FLOOR otherwise. */
    public static Heightmap.Types floor(WorldGenLevel level) {
        // During generation only the _WG heightmaps are kept up to date, so the plain types would
        // read stale values there.
        return level instanceof WorldGenRegion ? Heightmap.Types.OCEAN_FLOOR_WG : Heightmap.Types.OCEAN_FLOOR;
    }

    public static Heightmap.Types surface(WorldGenLevel level) {
        return level instanceof WorldGenRegion ? Heightmap.Types.WORLD_SURFACE_WG : Heightmap.Types.WORLD_SURFACE;
    }

    /** The top solid block in the column. */
    public static int ground(WorldGenLevel level, int x, int z) {
        // The heightmap holds the first free y above the column, hence minus one for the solid
        // block itself.
        return level.getHeight(floor(level), x, z) - 1;
    }

    /** Soil the pass may recolour. */
    public static boolean soil(BlockState s) {
        return s.is(Blocks.GRASS_BLOCK) || s.is(Blocks.DIRT) || s.is(Blocks.COARSE_DIRT) || s.is(Blocks.PODZOL)
                || s.is(ModR10Steppe.STEPPE_SOD.get()) || s.is(ModWorld.LOESS.get());
    }

    /** Ground the pass may turn into loess. */
    public static boolean subsoil(BlockState s) {
        // Stone, gravel and sand are included so deep loess can replace rock, which soil alone
        // would leave showing.
        return soil(s) || s.is(Blocks.STONE) || s.is(Blocks.GRAVEL) || s.is(Blocks.SAND);
    }

    public static BlockState loess() {
        return ModWorld.LOESS.get().defaultBlockState();
    }

    private SteppeGen() {}
}
