package com.weltatix.primitivecraft.world.feature;

import com.weltatix.primitivecraft.registry.ModWorld;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;
import net.minecraft.world.level.material.Fluids;

/**
 * The ice-age surface: repaints every column of a chunk according to the style its biome maps to.
 *
 * <p>Every decision keys off {@code (x, z)} and one noise tuple derived from the world seed — no
 * {@code WorldgenRandom} stream is ever touched.</p>
 */
public class IceAgeSurfaceFeature extends Feature<IceAgeSurfaceFeature.Config> {

    public enum Style implements StringRepresentable {
        STEPPE, LOESS, TUNDRA, BOREAL, BOG, GLACIER, RIVER, SHINGLE;

        public static final Codec<Style> CODEC = StringRepresentable.fromEnum(Style::values);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** One biome-set → style mapping; the first matching rule wins. */
    public record StyleRule(HolderSet<Biome> biomes, Style style) {
        public static final Codec<StyleRule> CODEC = RecordCodecBuilder.create(i -> i.group(
                RegistryCodecs.homogeneousList(Registries.BIOME).fieldOf("biomes").forGetter(StyleRule::biomes),
                Style.CODEC.fieldOf("style").forGetter(StyleRule::style)
        ).apply(i, StyleRule::new));
    }

    public record Config(List<StyleRule> rules) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                StyleRule.CODEC.listOf().fieldOf("rules").forGetter(Config::rules)
        ).apply(i, Config::new));

        /** Style of the first rule containing the biome, or null if none does. */
        Style styleOf(Holder<Biome> biome) {
            for (StyleRule rule : rules) {
                if (rule.biomes().contains(biome)) return rule.style();
            }
            return null;
        }
    }

    /**
     * Per-world shaping fields, seeded once from the world seed. Scales are in blocks.
     */
    private record Noises(SimplexNoise patch, SimplexNoise depth, SimplexNoise detail, SimplexNoise bars, long seed) {
        static Noises of(long seed) {
            // The seed is XORed with a constant so these fields do not share a random stream with
            // other users of the bare seed. The four fields are drawn in order from one source, so
            // reordering the constructors changes every field.
            RandomSource r = RandomSource.create(seed ^ 0x1cea6eL);
            return new Noises(new SimplexNoise(r), new SimplexNoise(r), new SimplexNoise(r), new SimplexNoise(r), seed);
        }

        /** Low frequency: where patches go, 0..1. */
        double patch(int x, int z) {
            // Simplex output in -1..1 is mapped to 0..1. A raw value of -0.4 becomes 0.3. The
            // divisor is the feature size in blocks.
            return 0.5 + 0.5 * patch.getValue(x / 11.0, z / 11.0);
        }

        /** Medium: how deep the loess/peat/permafrost section runs, 0..1. */
        double depth(int x, int z) {
            return 0.5 + 0.5 * depth.getValue(x / 37.0, z / 37.0);
        }

        /** Fine: variegation and stripe dither, 0..1. */
        double detail(int x, int z) {
            return 0.5 + 0.5 * detail.getValue(x / 5.0, z / 5.0);
        }

        /** Band field stretched along the diagonals, 0..1. */
        double bars(int x, int z) {
            // The two axes are scaled differently: 26 along x+z and 7 along x-z. This makes the
            // bands long in one diagonal and narrow across it.
            return 0.5 + 0.5 * bars.getValue((x + z) / 26.0, (x - z) / 7.0);
        }
    }

    /** One noise tuple per world seed — lets several ice-age levels coexist in a session. */
    private static final Map<Long, Noises> NOISES = new ConcurrentHashMap<>();

    public IceAgeSurfaceFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        WorldGenLevel level = context.level();
        Config config = context.config();
        long seed = level.getSeed();
        // The noise tuple depends only on the seed. Every chunk of a world therefore sees the same
        // fields, and patches line up across chunk borders.
        Noises n = NOISES.computeIfAbsent(seed, Noises::of);
        // Keep the cache bounded: once it grows too large, drop every seed but the current one.
        if (NOISES.size() > 8) NOISES.keySet().removeIf(k -> k != seed);

        // Masking with ~15 snaps to the chunk's minimum corner, including for negative
        // coordinates. For example, -5 & ~15 gives -16, not 0, so all 256 columns of the origin's
        // chunk are covered.
        int x0 = context.origin().getX() & ~15, z0 = context.origin().getZ() & ~15;
        // Rule lookups are cached per biome within this chunk.
        Map<Holder<Biome>, Style> styles = new IdentityHashMap<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean painted = false;

        for (int dx = 0; dx < 16; ++dx) {
            for (int dz = 0; dz < 16; ++dz) {
                int x = x0 + dx, z = z0 + dz;
                // top = highest floor block; surface = highest block including water above it.
                int top = level.getHeight(Heights.floor(level), x, z) - 1;
                int surface = level.getHeight(Heights.surface(level), x, z) - 1;
                // This skips columns whose floor is within 4 blocks of the world bottom. Downward
                // fills and crevasses can then never reach the minimum build height.
                if (top <= level.getMinY() + 4) continue;

                // The biome is sampled at the higher of floor and water surface, so a column under
                // water takes the biome at its water surface.
                Holder<Biome> biome = level.getBiome(pos.set(x, Math.max(top, surface), z));
                // A null result (no matching rule) is cached as well. Because computeIfAbsent
                // stores no null, an unmatched biome is looked up again for each of its columns.
                Style style = styles.computeIfAbsent(biome, config::styleOf);
                if (style == null) continue;

                Column c = new Column(level, n, pos, x, z, top, surface, biome);
                switch (style) {
                    case STEPPE -> c.steppe();
                    case LOESS -> c.loess();
                    case TUNDRA -> c.tundra();
                    case BOREAL -> c.boreal();
                    case BOG -> c.bog();
                    case GLACIER -> c.glacier();
                    case RIVER -> c.river();
                    case SHINGLE -> c.shingle();
                }
                painted = true;
            }
        }
        return painted;
    }

    /** A single column: read the noise fields, place where sensible. */
    private static final class Column {
        private final WorldGenLevel level;
        private final Noises n;
        private final BlockPos.MutableBlockPos pos;
        private final int x, z, top, surface;
        private final boolean underwater;
        private final Holder<Biome> biome;

        Column(WorldGenLevel level, Noises n, BlockPos.MutableBlockPos pos,
               int x, int z, int top, int surface, Holder<Biome> biome) {
            this.biome = biome;
            this.level = level;
            this.n = n;
            this.pos = pos;
            this.x = x;
            this.z = z;
            this.top = top;
            this.surface = surface;
            // The column counts as underwater only when the block directly above the floor is
            // water. A taller surface with some other fluid or block above the floor stays dry.
            this.underwater = surface > top && level.getFluidState(pos.set(x, top + 1, z)).is(Fluids.WATER);
        }

        BlockState get(int y) {
            // pos is the same mutable position the chunk loop uses. Every get and set overwrites
            // it, so it must not be held across calls.
            return level.getBlockState(pos.set(x, y, z));
        }

        void set(int y, BlockState state) {
            level.setBlock(pos.set(x, y, z), state, Block.UPDATE_CLIENTS);
        }

        /** Largest height gap to any 4-neighbour's floor — the column's steepness. */
        int slope() {
            int max = 0;
            for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                int h = level.getHeight(Heights.floor(level), x + d[0], z + d[1]) - 1;
                // Only neighbours lower than this column raise the result. A column in a pit
                // reports slope 0.
                max = Math.max(max, top - h);
            }
            return max;
        }

        /** True if every dry 4-neighbour floor sits at or above {@code y} — no outlet that way. */
        boolean lowestNeighbourAtLeast(int y) {
            BlockPos.MutableBlockPos side = new BlockPos.MutableBlockPos();
            for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                // A lower neighbour counts as an outlet unless water already stands there at
                // height y.
                if (level.getHeight(Heights.floor(level), x + d[0], z + d[1]) - 1 < y
                        && !level.getFluidState(side.set(x + d[0], y, z + d[1])).is(Fluids.WATER))
                    return false;
            }
            return true;
        }

        static boolean soil(BlockState s) {
            return s.is(Blocks.GRASS_BLOCK) || s.is(Blocks.DIRT) || s.is(Blocks.COARSE_DIRT)
                    || s.is(Blocks.PODZOL) || s.is(Blocks.SAND) || s.is(Blocks.GRAVEL) || s.is(Blocks.MUD);
        }

        /** Ground the drift layers may replace: surface soils plus base stone. */
        static boolean ground(BlockState s) {
            return soil(s) || s.is(BlockTags.BASE_STONE_OVERWORLD);
        }

        /** Replace ground among {@code depth} blocks from {@code from} downward, stopping above the world floor. */
        void fill(int from, int depth, BlockState state) {
            // The loop stops at the first level above getMinY(), so the bottom layer is never
            // replaced. A depth of 0 or less writes nothing.
            for (int y = from; y > from - depth && y > level.getMinY(); --y) {
                if (ground(get(y))) set(y, state);
            }
        }

        // ── steppe ──────────────────────────────────────────────────────────────────────

        /** Coarse-dirt patches in the grass over a shallow loess layer. */
        void steppe() {
            if (underwater) return;
            BlockState s = get(top);
            if (s.is(Blocks.GRASS_BLOCK) && n.patch(x, z) > 0.78 && n.detail(x, z) > 0.45)
                set(top, Blocks.COARSE_DIRT.defaultBlockState());
            // The loess starts two blocks below the top, leaving the top and the block under it as
            // they are. The layer is 2 to 5 blocks deep.
            fill(top - 2, 2 + (int) (n.depth(x, z) * 3), ModWorld.LOESS.get().defaultBlockState());
        }

        // ── loess ───────────────────────────────────────────────────────────────────────

        /**
         * Deep loess banded by paleosol layers, with grass kept on flat ground in part of the patch
         * field.
         */
        void loess() {
            int edge = edgeDistance();
            // Fray the deposit near the biome border.
            if (edge < 3 && n.detail(x, z) * 3.0 > edge + 0.6) return;

            BlockState loess = ModWorld.LOESS.get().defaultBlockState();
            // The depth is 7 to 15 blocks, reaching 16 only when the noise is exactly 1.
            int depth = 7 + (int) (n.depth(x, z) * 9);
            // Walk down replacing ground with loess; below the top, every 7th level is a paleosol
            // (coarse dirt) stripe.
            for (int y = top; y > top - depth && y > level.getMinY(); --y) {
                if (!ground(get(y))) continue;
                // Because floorMod is used, stripes keep a 7-block period below y=0. For example,
                // y=-4 gives 3. The stripes are tied to world height, not to the column top, so
                // they line up between neighbouring columns.
                boolean paleosol = y != top && Math.floorMod(y, 7) == 3;
                set(y, paleosol ? Blocks.COARSE_DIRT.defaultBlockState() : loess);
            }

            if (!underwater && slope() < 2 && n.patch(x, z) < 0.6)
                set(top, Blocks.GRASS_BLOCK.defaultBlockState());
        }

        // ── tundra ──────────────────────────────────────────────────────────────────────

        /**
         * Permafrost beneath a moss/podzol/grass skin, with frost-crack polygon edges raised as
         * ridges on flat ground.
         */
        void tundra() {
            BlockState permafrost = ModWorld.PERMAFROST.get().defaultBlockState();
            // Permafrost is laid before the underwater check, so submerged tundra still gets it.
            fill(top - 2, 3 + (int) (n.depth(x, z) * 5), permafrost);
            if (underwater) return;

            double p = n.patch(x, z);
            BlockState cover = p > 0.6 ? Blocks.MOSS_BLOCK.defaultBlockState()
                    : p < 0.22 ? Blocks.PODZOL.defaultBlockState()
                    : Blocks.GRASS_BLOCK.defaultBlockState();
            if (soil(get(top))) set(top, cover);

            // Flat ground only, where the depth field is high and the column lies on a polygon edge.
            if (slope() <= 1 && n.depth(x, z) > 0.5 && frostCrack(x, z, n.seed) && get(top + 1).isAir()) {
                set(top, Blocks.DIRT.defaultBlockState());
                set(top + 1, cover);
            }
        }

        // ── boreal ──────────────────────────────────────────────────────────────────────

        /** Podzol, coarse-dirt and moss patches on the soil. */
        void boreal() {
            if (underwater) return;
            BlockState s = get(top);
            if (!soil(s)) return;
            double p = n.patch(x, z), d = n.detail(x, z);
            if (p > 0.66) set(top, Blocks.PODZOL.defaultBlockState());
            else if (p < 0.18) set(top, Blocks.COARSE_DIRT.defaultBlockState());
            else if (d > 0.82) set(top, Blocks.MOSS_BLOCK.defaultBlockState());
        }

        // ── bog ─────────────────────────────────────────────────────────────────────────

        /**
         * Peat beneath the surface; on dry ground small pools in hollows, otherwise moss, mud or grass.
         */
        void bog() {
            BlockState peat = ModWorld.PEAT.get().defaultBlockState();
            // Peat starts one block below the top and runs 2 to 6 blocks deep, whether the column
            // is wet or dry.
            fill(top - 1, 2 + (int) (n.depth(x, z) * 4), peat);
            if (underwater) {
                if (soil(get(top))) set(top, n.detail(x, z) > 0.5 ? Blocks.MUD.defaultBlockState() : peat);
                return;
            }
            if (!soil(get(top))) return;

            double p = n.patch(x, z), d = n.detail(x, z);
            // Pond only where no dry neighbour lies lower, so the water has no outlet.
            if (d > 0.7 && p > 0.35 && lowestNeighbourAtLeast(top) && get(top + 1).isAir()) {
                set(top, Blocks.WATER.defaultBlockState());
                set(top - 1, Blocks.MUD.defaultBlockState());
            } else if (p > 0.55) set(top, Blocks.MOSS_BLOCK.defaultBlockState());
            else if (d < 0.25) set(top, Blocks.MUD.defaultBlockState());
            else set(top, Blocks.GRASS_BLOCK.defaultBlockState());
        }

        // ── glacier ─────────────────────────────────────────────────────────────────────

        /**
         * Ice over the ground: a snow skin on gentle slopes, packed ice with blue-ice streaks below,
         * ice walls near the biome edge and crevasses along a narrow band of the bars field.
         */
        void glacier() {
            if (underwater) return;
            int depth = 4 + (int) (n.depth(x, z) * 10);
            int slope = slope();
            for (int y = top; y > top - depth && y > level.getMinY(); --y) {
                BlockState s = get(y);
                if (!(ground(s) || s.is(Blocks.SNOW_BLOCK) || s.is(Blocks.POWDER_SNOW))) continue;
                // The detail field is sampled at (x + y), so blue-ice streaks shift with height.
                boolean skin = y > top - 2;
                // The snow skin covers only the top two levels and only where the slope is under
                // 3. Steeper faces show packed ice right up to the surface.
                BlockState ice = skin && slope < 3 ? Blocks.SNOW_BLOCK.defaultBlockState()
                        : n.detail(x + y, z) > 0.86 ? Blocks.BLUE_ICE.defaultBlockState()
                        : Blocks.PACKED_ICE.defaultBlockState();
                set(y, ice);
            }

            // Near the biome edge: an ice wall, tallest at the border, capped with snow.
            int edge = edgeDistance();
            if (edge <= 3) {
                // The wall shrinks by 2 per edge step. With depth noise at 0.5 and edge 1, the
                // wall is 4+4-2 = 6 blocks, and its sixth block is snow. Every edge value that
                // reaches here still gives at least 4 blocks.
                int wall = 4 + (int) (n.depth(x, z) * 9) - edge * 2;
                for (int k = 1; k <= wall; ++k) {
                    // The streak test samples detail along z with a step of 3 per level, so blue
                    // ice forms broken vertical streaks.
                    boolean streak = n.detail(x, z + k * 3) > 0.84;
                    set(top + k, k == wall ? Blocks.SNOW_BLOCK.defaultBlockState()
                            : streak ? Blocks.BLUE_ICE.defaultBlockState()
                            : Blocks.PACKED_ICE.defaultBlockState());
                }
                return;
            }

            // Crevasses: inside the glacier, on gentle slopes, along a narrow band of the bars field.
            if (edge <= 4 || slope >= 2 || Math.abs(n.bars(x, z) - 0.5) >= 0.018) return;
            // The depth field is offset by 7 in x so crevasse depth does not simply follow the ice
            // thickness at the same column. It runs 7 to 13 blocks.
            int deep = 7 + (int) (n.depth(x + 7, z) * 7);
            boolean hidden = n.patch(x, z) > 0.5; // powder snow bridges hide some crevasses
            // The carve stops two blocks above the world floor.
            for (int k = 0; k < deep && top - k > level.getMinY() + 2; ++k) {
                set(top - k, k == 0 && hidden ? Blocks.POWDER_SNOW.defaultBlockState()
                        : Blocks.AIR.defaultBlockState());
            }
        }

        /** Distance step (0–2) to another biome, probing 2, 4 and 6 blocks along the axes; 8 if none. */
        int edgeDistance() {
            BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
            for (int d = 2; d <= 6; d += 2)
                for (int[] dir : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}})
                    if (level.getBiome(p.set(x + dir[0] * d, top, z + dir[1] * d)) != biome)
                        return d / 2 - 1;
            return 8;
        }

        // ── river ───────────────────────────────────────────────────────────────────────

        /** Gravel beds with gravel bars in shallow water, and sand or gravel on low banks. */
        void river() {
            BlockState gravel = Blocks.GRAVEL.defaultBlockState();
            if (underwater) {
                int waterDepth = surface - top;
                fill(top, 3, gravel);
                // Shallower water builds bars more readily.
                if (waterDepth <= 3 && n.bars(x, z) > 0.62 - 0.08 * (3 - waterDepth)) {
                    for (int y = top + 1; y <= surface; ++y) set(y, gravel);
                }
                return;
            }
            BlockState s = get(top);
            // Dry bank treatment applies only to soil at most 2 blocks above sea level.
            if (!soil(s) || top > level.getSeaLevel() + 2) return;
            double p = n.patch(x, z);
            if (p > 0.35) set(top, p > 0.8 ? Blocks.SAND.defaultBlockState() : gravel);
        }

        // ── shingle ─────────────────────────────────────────────────────────────────────

        /**
         * Gravel shingle, turning to sand on the high parts of the patch field.
         */
        void shingle() {
            BlockState s = get(top);
            if (!soil(s)) return;
            BlockState pebbles = n.patch(x, z) > 0.72 ? Blocks.SAND.defaultBlockState()
                    : Blocks.GRAVEL.defaultBlockState();
            fill(top, 3, pebbles);
        }
    }

    /**
     * Frost-crack tessellation: true where the second-nearest and nearest points of a jittered
     * 7-block cell grid are almost equally far, i.e. on a polygon edge. Hash-derived, so cracks never
     * depend on traversal order or chunk boundaries.
     */
    static boolean frostCrack(int x, int z, long seed) {
        int cx = Math.floorDiv(x, 7), cz = Math.floorDiv(z, 7);
        double f1 = Double.MAX_VALUE, f2 = Double.MAX_VALUE;
        // A 3x3 block of cells is searched so the nearest two jittered points are found even when
        // a neighbour's point is closer than this cell's own.
        for (int i = -1; i <= 1; ++i) {
            for (int j = -1; j <= 1; ++j) {
                long h = hash(cx + i, cz + j, seed);
                // The low byte of the hash gives an x jitter from 0 to 7 inside the cell, and the
                // next byte gives the z jitter.
                double px = (cx + i) * 7 + (h & 0xFF) / 255.0 * 7;
                double pz = (cz + j) * 7 + ((h >> 8) & 0xFF) / 255.0 * 7;
                // Distances are measured from the block centre, hence the +0.5.
                double d = Math.hypot(x + 0.5 - px, z + 0.5 - pz);
                if (d < f1) { f2 = f1; f1 = d; }
                else if (d < f2) f2 = d;
            }
        }
        // Columns where the two nearest points differ by less than 0.9 blocks form crack lines
        // about one block wide.
        return f2 - f1 < 0.9;
    }

    private static long hash(int x, int z, long seed) {
        // Coordinates are multiplied by large odd constants before the seed mix, so neighbouring
        // cells give unrelated hashes. The shift-and-multiply steps spread high bits into the low
        // bytes that are read above.
        long h = seed ^ x * -7046029254386353131L ^ z * -4417276706812531889L;
        h ^= h >>> 33;
        h *= -49064778989728563L;
        h ^= h >>> 33;
        return h;
    }
}
