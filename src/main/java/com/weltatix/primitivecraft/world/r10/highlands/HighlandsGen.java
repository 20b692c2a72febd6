package com.weltatix.primitivecraft.world.r10.highlands;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/** Shared machinery for the highlands ground passes. */
public final class HighlandsGen {
    /** The four ground dressing styles. */
    public enum Style implements StringRepresentable {
        GLACIER, HEIGHTS, HILLS, MEADOW;

        public static final Codec<Style> CODEC = StringRepresentable.fromEnum(Style::values);

        @Override
        public String getSerializedName() {
            return this.name().toLowerCase(Locale.ROOT);
        }
    }

    /** One rule: a biome set mapped to a dressing style. */
    public record Rule(HolderSet<Biome> biomes, Style style) {
        public static final Codec<Rule> CODEC = RecordCodecBuilder.create(i -> i.group(
                RegistryCodecs.homogeneousList(Registries.BIOME).fieldOf("biomes").forGetter(Rule::biomes),
                Style.CODEC.fieldOf("style").forGetter(Rule::style)
        ).apply(i, Rule::new));
    }

    public record Styles(List<Rule> rules) implements FeatureConfiguration {
        public static final Codec<Styles> CODEC = RecordCodecBuilder.create(i -> i.group(
                Rule.CODEC.listOf().fieldOf("rules").forGetter(Styles::rules)
        ).apply(i, Styles::new));

        /** First matching rule, or null where this pass must not touch. */
        public Style styleOf(Holder<Biome> biome) {
            for (Rule rule : this.rules) {
                if (rule.biomes().contains(biome)) {
                    return rule.style();
                }
            }
            return null;
        }
    }

    /**
     * All the noise every pass samples, built once per seed from its own
     * mixed random stream.
     */
    public record Noises(
            SimplexNoise patch,
            SimplexNoise detail,
            SimplexNoise depth,
            SimplexNoise flow,
            SimplexNoise field,
            // Domain warp for the flow and cross samples.
            SimplexNoise warp,
            // Wind ridges over the snowfields, stretched along x.
            SimplexNoise sastrugi,
            long seed
    ) {
        static Noises of(long seed) {
            // XORing the seed with a fixed constant keeps this stream apart from others seeded by
            // the world seed alone; the seven noises are drawn in field order, so reordering them
            // reshuffles every pattern.
            RandomSource r = RandomSource.create(seed ^ 0x41F1A7L);
            return new Noises(new SimplexNoise(r), new SimplexNoise(r),
                    new SimplexNoise(r), new SimplexNoise(r), new SimplexNoise(r),
                    new SimplexNoise(r), new SimplexNoise(r), seed);
        }

        /** 0..1 broad patches. */
        public double patch(int x, int z) { return 0.5 + 0.5 * this.patch.getValue(x / 14.0, z / 14.0); }

        /** 0..1 fine speckle. */
        public double detail(int x, int z) { return 0.5 + 0.5 * this.detail.getValue(x / 4.0, z / 4.0); }

        /** 0..1 ice depth for the glaciers. */
        public double depth(int x, int z) { return 0.5 + 0.5 * this.depth.getValue(x / 41.0, z / 41.0); }

        /** The ice flow coordinate, warped so its bands bend. */
        public double flow(int x, int z) {
            // The warp offset reaches about ±14 blocks and shifts only the z input, so flow bands
            // run along x and wobble across z.
            double w = this.warp.getValue(x / 90.0, z / 90.0) * 14.0;
            return 0.5 + 0.5 * this.flow.getValue(x / 70.0, (z + w) / 9.0);
        }

        /** The flow noise sampled across the flow, warped; crevasses sit near its 0.5 plane. */
        public double cross(int x, int z) {
            // The warp's inputs are swapped and offset by 7.3, so this sample does not repeat the
            // flow warp.
            double w = this.warp.getValue(z / 60.0 + 7.3, x / 60.0) * 6.0;
            // x is divided by 3.2 and z by 26, so this reads the flow noise with its stretch
            // turned the other way, giving thin lines that run along z; the 31.7 offset moves it
            // off the flow sample.
            return 0.5 + 0.5 * this.flow.getValue((x + w) / 3.2 + 31.7, z / 26.0);
        }

        /** 0..1 broad field that gates crevasse zones and debris bands. */
        public double field(int x, int z) { return 0.5 + 0.5 * this.field.getValue(x / 61.0, z / 61.0); }

        /** 0..1 stretched wind-ridge field. */
        public double sastrugi(int x, int z) { return 0.5 + 0.5 * this.sastrugi.getValue(x / 11.0 + z / 40.0, z / 2.6); }
    }

    private static final Map<Long, Noises> NOISES = new ConcurrentHashMap<>();

    public static Noises noises(long seed) {
        // computeIfAbsent builds the noises only once per seed, even under concurrent chunk
        // generation.
        Noises n = NOISES.computeIfAbsent(seed, Noises::of);
        // Worlds are few; keep the cache to the worlds actually in play.
        if (NOISES.size() > 8) {
            NOISES.keySet().removeIf(k -> k != seed);
        }
        return n;
    }

    /** Per-column hash for the sparse finds. */
    public static long hash(int x, int z, long seed) {
        // Odd 64-bit multipliers spread seed, x and z over all bits; overflow wraps, as intended
        // for a hash.
        long h = seed * -7046029254386353131L + (long) x * -4417276706812531889L + (long) z * 1609587929392839161L;
        // Each xor-shift folds high bits into low bits, so the low bits depend on the whole input
        // too.
        h ^= h >>> 29;
        h *= -4658895280553007687L;
        return h ^ h >>> 32;
    }

    /** The ocean-floor heightmap: the _WG variant inside a world-gen region,
     *  the final one otherwise. */
    public static Heightmap.Types floor(WorldGenLevel level) {
        // Inside a WorldGenRegion only the _WG heightmaps are up to date while features are
        // placed.
        return level instanceof WorldGenRegion ? Heightmap.Types.OCEAN_FLOOR_WG : Heightmap.Types.OCEAN_FLOOR;
    }

    /** Same, for WORLD_SURFACE. */
    public static Heightmap.Types surface(WorldGenLevel level) {
        return level instanceof WorldGenRegion ? Heightmap.Types.WORLD_SURFACE_WG : Heightmap.Types.WORLD_SURFACE;
    }

    /** Topmost solid y of a column, from the floor heightmap. */
    public static int ground(WorldGenLevel level, int x, int z) {
        // The heightmap gives the first free y above the column, so subtracting 1 gives the top
        // block itself.
        return level.getHeight(floor(level), x, z) - 1;
    }

    public static boolean ice(BlockState s) {
        return s.is(BlockTags.ICE) || s.is(Blocks.SNOW_BLOCK) || s.is(Blocks.POWDER_SNOW)
                || s.is(ModR10Highlands.DEBRIS_ICE.get());
    }

    public static boolean soil(BlockState s) {
        return s.is(Blocks.GRASS_BLOCK) || s.is(Blocks.DIRT) || s.is(Blocks.PODZOL)
                || s.is(Blocks.COARSE_DIRT) || s.is(Blocks.MOSS_BLOCK)
                || s.is(Blocks.ROOTED_DIRT) || s.is(Blocks.MYCELIUM);
    }

    public static boolean rock(BlockState s) {
        return s.is(Blocks.STONE) || s.is(Blocks.ANDESITE) || s.is(Blocks.GRANITE)
                || s.is(Blocks.DIORITE) || s.is(Blocks.TUFF) || s.is(Blocks.CALCITE)
                || s.is(Blocks.GRAVEL) || s.is(Blocks.COBBLESTONE);
    }

    /** The steepest step from here to any horizontal neighbour. */
    public static int slope(WorldGenLevel level, int x, int z, int g) {
        int max = 0;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // Each neighbour's ground is read from the heightmap, so columns in adjacent chunks
            // count too.
            max = Math.max(max, Math.abs(g - ground(level, x + d.getStepX(), z + d.getStepZ())));
        }
        return max;
    }

    /**
     * The mean ground level of eight samples at radius r, minus g: negative
     * on knobs, positive in hollows.
     */
    public static double relief(WorldGenLevel level, int x, int z, int g, int r) {
        // Diagonal offsets are scaled by 1/√2 so all eight samples lie near radius r; for r=6,
        // d=4.
        int d = Math.round(r * 0.7071f);
        int[][] ring = {{r, 0}, {-r, 0}, {0, r}, {0, -r}, {d, d}, {d, -d}, {-d, d}, {-d, -d}};
        double sum = 0.0;
        for (int[] o : ring) {
            sum += ground(level, x + o[0], z + o[1]);
        }
        // Example: a ring mean of 70 with g=72 gives -2, a knob.
        return sum / ring.length - g;
    }

    /**
     * Writes the placed blocks to the level, first giving each leaf its
     * distance from the placed logs (breadth-first through placed leaves,
     * capped at 6, persistent=false); leaves no log reaches become
     * persistent with distance 7.
     */
    public static void settleLeaves(WorldGenLevel level, Map<BlockPos, BlockState> placed) {
        Map<BlockPos, Integer> dist = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();

        for (Map.Entry<BlockPos, BlockState> e : placed.entrySet()) {
            // Only logs inside this placement count as sources; logs already in the world are
            // ignored.
            if (e.getValue().is(BlockTags.LOGS)) {
                dist.put(e.getKey(), 0);
                queue.add(e.getKey());
            }
        }
        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            int d = dist.get(p);
            // Leaves at distance 6 are not expanded, so the furthest distance reached is 6.
            if (d >= 6) {
                continue;
            }
            for (Direction dir : Direction.values()) {
                BlockPos n = p.relative(dir);
                BlockState s = placed.get(n);
                // The containsKey check keeps the first, and so shortest, breadth-first distance
                // for each leaf.
                if (s != null && s.getBlock() instanceof LeavesBlock && !dist.containsKey(n)) {
                    dist.put(n, d + 1);
                    queue.add(n);
                }
            }
        }

        for (Map.Entry<BlockPos, BlockState> e : placed.entrySet()) {
            BlockState s = e.getValue();
            if (s.getBlock() instanceof LeavesBlock) {
                Integer d = dist.get(e.getKey());
                if (d == null) {
                    s = s.setValue(BlockStateProperties.PERSISTENT, true).setValue(BlockStateProperties.DISTANCE, 7);
                } else {
                    // Math.max(1, d) keeps DISTANCE at 1 or more, the lowest value the property
                    // accepts.
                    s = s.setValue(BlockStateProperties.DISTANCE, Math.max(1, d))
                            .setValue(BlockStateProperties.PERSISTENT, false);
                }
            }
            // Flag 2 sends changes to clients without neighbour updates, so leaves are not
            // re-ticked in the middle of the write.
            level.setBlock(e.getKey(), s, 2);
        }
    }

    private HighlandsGen() {
    }
}
