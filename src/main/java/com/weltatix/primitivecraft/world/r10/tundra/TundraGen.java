package com.weltatix.primitivecraft.world.r10.tundra;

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
 * Shared helpers for the tundra features: per-seed noises, Voronoi polygons, ground-material
 * tests and the style config.
 */
public final class TundraGen {

    /** Which surface treatment a biome's rules resolve to (null = this generator paints nothing). */
    public enum Style implements StringRepresentable {
        LICHEN,
        SNOWFIELD;

        public static final Codec<Style> CODEC = StringRepresentable.fromEnum(Style::values);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** A set of biomes and the style they get. */
    public record Rule(HolderSet<Biome> biomes, Style style) {
        public static final Codec<Rule> CODEC = RecordCodecBuilder.create(i -> i.group(
                RegistryCodecs.homogeneousList(Registries.BIOME).fieldOf("biomes").forGetter(Rule::biomes),
                Style.CODEC.fieldOf("style").forGetter(Rule::style))
                .apply(i, Rule::new));
    }

    /** Feature config: the rules, checked in order. */
    public record Styles(List<Rule> rules) implements FeatureConfiguration {
        public static final Codec<Styles> CODEC = RecordCodecBuilder.create(i -> i.group(
                Rule.CODEC.listOf().fieldOf("rules").forGetter(Styles::rules))
                .apply(i, Styles::new));

        /** Style of the first rule whose biomes contain the biome, or null. */
        public Style styleOf(final Holder<Biome> biome) {
            for (Rule rule : rules) {
                if (rule.biomes().contains(biome)) return rule.style();
            }
            return null;
        }
    }

    /** Six simplex fields seeded from the level seed, each mapped to roughly [0, 1]. */
    public record Noises(SimplexNoise wet, SimplexNoise patch, SimplexNoise detail,
            SimplexNoise stony, SimplexNoise depth, SimplexNoise sastrugi, long seed) {
        static Noises of(final long seed) {
            // Mixing a fixed constant into the seed keeps these fields apart from other generators
            // seeded from the same level seed. All six fields draw from one RandomSource, so the
            // construction order fixes each field's pattern; reordering them changes every world.
            RandomSource r = RandomSource.create(seed ^ 0x7d2a11L);
            return new Noises(
                    new SimplexNoise(r), new SimplexNoise(r), new SimplexNoise(r),
                    new SimplexNoise(r), new SimplexNoise(r), new SimplexNoise(r), seed);
        }

        /** 52-block scale. */
        public double wet(final int x, final int z) {
            // Simplex output lies in about [-1, 1], so 0.5 + 0.5 * v lands in about [0, 1]. For
            // example, v = -0.4 gives 0.3.
            return 0.5 + 0.5 * wet.getValue(x / 52.0, z / 52.0);
        }

        /** 13-block scale. */
        public double patch(final int x, final int z) {
            return 0.5 + 0.5 * patch.getValue(x / 13.0, z / 13.0);
        }

        /** 4-block scale: fine texturing. */
        public double detail(final int x, final int z) {
            return 0.5 + 0.5 * detail.getValue(x / 4.0, z / 4.0);
        }

        /** 90-block scale. */
        public double stony(final int x, final int z) {
            return 0.5 + 0.5 * stony.getValue(x / 90.0, z / 90.0);
        }

        /** 37-block scale: the permafrost depth wobble. */
        public double depth(final int x, final int z) {
            return 0.5 + 0.5 * depth.getValue(x / 37.0, z / 37.0);
        }

        /** Anisotropic on purpose, so the ridges run one way. */
        public double sastrugi(final int x, final int z) {
            // x is stretched by 11 and z by 2.6, with some z mixed into the first axis, so the
            // ridges come out long, narrow and tilted rather than round.
            return 0.5 + 0.5 * sastrugi.getValue(x / 11.0 + z / 40.0, z / 2.6);
        }
    }

    private static final Map<Long, Noises> NOISES = new ConcurrentHashMap<>();

    /** Cached per seed; once more than eight seeds are held, all but this one are dropped. */
    public static Noises noises(final long seed) {
        // computeIfAbsent builds each seed's noises only once, even when several threads ask at
        // the same time.
        Noises n = NOISES.computeIfAbsent(seed, Noises::of);
        // Trimming after the insert keeps the current seed, so the value returned stays cached.
        // The map can briefly hold more than eight entries while other threads insert.
        if (NOISES.size() > 8) NOISES.keySet().removeIf(k -> k != seed);
        return n;
    }

    /**
     * Voronoi sample: half the gap between the two nearest jittered centres, the distance to the
     * nearest, and that cell's hash.
     */
    public record Polygon(double edge, double centre, long id) {}

    /** {@link Polygon} on a grid with spacing {@code size}, jitter from {@link #hash}. */
    public static Polygon polygon(final int x, final int z, final int size, final long seed) {
        // floorDiv rounds toward negative infinity, so negative coordinates map to the right cell.
        // For example, x = -1 with size 10 gives cell -1, not 0.
        int cx = Math.floorDiv(x, size);
        int cz = Math.floorDiv(z, size);
        double f1 = Double.MAX_VALUE;
        double f2 = Double.MAX_VALUE;
        long id = 0;
        // The 3x3 block of cells is enough because each centre stays inside its own cell. The
        // nearest and second-nearest centres therefore always come from these nine cells.
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                long h = hash(cx + i, cz + j, seed);
                // Jitter covers only the middle 70% of the cell, from 0.15 to 0.85 of size.
                // Centres are therefore at least 0.3 * size apart across a cell border, which is 3
                // blocks at size 10.
                double px = (cx + i) * size + 0.15 * size + (h & 0xFF) / 255.0 * size * 0.7;
                double pz = (cz + j) * size + 0.15 * size + ((h >> 8) & 0xFF) / 255.0 * size * 0.7;
                // Adding 0.5 measures from the middle of the block, not from its corner.
                double d = Math.hypot(x + 0.5 - px, z + 0.5 - pz);
                // When a new nearest centre is found, the old nearest becomes the second nearest.
                // Without this shift, f2 would miss it.
                if (d < f1) { f2 = f1; f1 = d; id = h; }
                else if (d < f2) f2 = d;
            }
        }
        // The result is 0 on a cell boundary and grows toward the cell's middle. For example, f1 =
        // 2 and f2 = 5 give an edge of 1.5.
        return new Polygon((f2 - f1) * 0.5, f1, id);
    }

    public static long hash(final int x, final int z, final long seed) {
        // Each coordinate and the seed get their own odd multiplier, so swapping x and z gives a
        // different hash.
        long h = seed * 0x9E3779B97F4A7C15L + x * 0xC2B2AE3D27D4EB4FL + z * 0x165667B19E3779B1L;
        h ^= h >>> 29;
        h *= 0xBF58476D1CE4E5B9L;
        return h ^ (h >>> 32);
    }

    /** Ocean-floor heightmap, the worldgen variant inside a {@link WorldGenRegion}. */
    public static Heightmap.Types floor(final WorldGenLevel level) {
        // During chunk generation only the _WG heightmaps are kept up to date; the plain types
        // apply once the level is live.
        return level instanceof WorldGenRegion ? Heightmap.Types.OCEAN_FLOOR_WG : Heightmap.Types.OCEAN_FLOOR;
    }

    /** World-surface heightmap, the worldgen variant inside a {@link WorldGenRegion}. */
    public static Heightmap.Types surface(final WorldGenLevel level) {
        return level instanceof WorldGenRegion ? Heightmap.Types.WORLD_SURFACE_WG : Heightmap.Types.WORLD_SURFACE;
    }

    /** Y of the top ground block, from the ocean-floor heightmap. */
    public static int ground(final WorldGenLevel level, final int x, final int z) {
        // The heightmap gives the first free Y above the column, so subtracting 1 gives the top
        // solid block.
        return level.getHeight(floor(level), x, z) - 1;
    }

    /** Soil blocks the ground feature repaints. */
    public static boolean soil(final BlockState s) {
        return s.is(Blocks.GRASS_BLOCK) || s.is(Blocks.DIRT) || s.is(Blocks.PODZOL)
                || s.is(Blocks.MOSS_BLOCK) || s.is(ModR10Tundra.LICHEN_TURF.get());
    }

    /** {@link #soil} plus coarse dirt and stone. */
    public static boolean subsoil(final BlockState s) {
        return soil(s) || s.is(Blocks.COARSE_DIRT) || s.is(Blocks.STONE);
    }

    /** Permafrost, peat, coarse dirt or gravel. */
    public static boolean bareGround(final BlockState s) {
        return s.is(ModWorld.PERMAFROST.get()) || s.is(ModWorld.PEAT.get())
                || s.is(Blocks.COARSE_DIRT) || s.is(Blocks.GRAVEL);
    }

    /** Default state of the permafrost block. */
    public static BlockState permafrost() {
        return ModWorld.PERMAFROST.get().defaultBlockState();
    }

    private TundraGen() {}
}
