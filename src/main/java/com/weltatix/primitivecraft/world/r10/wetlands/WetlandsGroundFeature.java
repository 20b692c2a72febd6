/*
 * Repaints the ground of one chunk, column by column, to suit the biome found there. place floors
 * the origin to the chunk corner and takes per seed noise from a small shared cache. For each
 * column it reads the ground and surface heights and looks up the biome's style in the configured
 * rules. If that style's switch is on, it builds a Column and calls one style method. Column moves
 * a single MutableBlockPos shared with place on every get or set, and reads slope, containment and
 * shore distance from the neighbours' heightmaps.
 */
package com.weltatix.primitivecraft.world.r10.wetlands;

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
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;
import net.minecraft.world.level.material.Fluids;

/**
 * Repaints the ground of every column in a chunk according to the style configured for the
 * column's biome.
 *
 * <p>Five noise fields per world seed decide the materials: open water, soil patches, per block
 * detail, stretched bars and peat depth. The style is looked up per biome, and a column whose
 * style is missing or disabled is left untouched.
 */
public class WetlandsGroundFeature extends Feature<WetlandsGroundFeature.Styles> {
    /**
     * Each constant selects one painting method in place; the serialized name is the lower case
     * constant name, so rules write "frozen_river" or "stony_shore".
     */
    public enum Style implements StringRepresentable {
        BOG, SWAMP, RIVER, FROZEN_RIVER, SHINGLE, SNOWY_BEACH, STONY_SHORE;

        public static final Codec<Style> CODEC = StringRepresentable.fromEnum(Style::values);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Binds one set of biomes to one style; Styles tries its rules in list order.
     */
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

        /**
         * Returns the style of the first rule whose set holds the biome, so a biome listed twice
         * takes the earlier rule; null when none matches, which place treats as leave the column
         * alone.
         */
        Style styleOf(Holder<Biome> biome) {
            for (Rule rule : rules) {
                if (rule.biomes().contains(biome)) return rule.style();
            }
            return null;
        }
    }

    /** Five independent noise fields, each mapped to 0..1. */
    record Noises(SimplexNoise wet, SimplexNoise patch, SimplexNoise detail, SimplexNoise bars, SimplexNoise depth) {
        /**
         * Larger divisors in the field methods give broader features, from 31 for wet down to 3.3
         * for detail; bars adds z / 40 to its first coordinate so its bands run slanted.
         */
        static Noises of(long seed) {
            // The seed is mixed with a fixed constant, and one RandomSource seeds all five
            // SimplexNoise instances in turn, so the argument order decides which field gets which
            // part of the sequence; reordering them changes the output for a given seed.
            RandomSource r = RandomSource.create(seed ^ 0x3E7A5DL);
            return new Noises(
                new SimplexNoise(r),
                new SimplexNoise(r),
                new SimplexNoise(r),
                new SimplexNoise(r),
                new SimplexNoise(r)
            );
        }

        /** Open water and banks. Broad. */
        double wet(int x, int z) { return 0.5 + 0.5 * wet.getValue(x / 31D, z / 31D); }
        /** Neutral soil patches. */
        double patch(int x, int z) { return 0.5 + 0.5 * patch.getValue(x / 11D, z / 11D); }
        /** Per block micro variation. */
        double detail(int x, int z) { return 0.5 + 0.5 * detail.getValue(x / 3.3D, z / 3.3D); }
        /** Stretched field for sandbars and shore stones. */
        double bars(int x, int z) { return 0.5 + 0.5 * bars.getValue(x / 14D + z / 40D, z / 9D); }
        /** How deep the peat layer under a column reaches. */
        double depth(int x, int z) { return 0.5 + 0.5 * depth.getValue(x / 23D, z / 23D); }
    }

    /**
     * One Noises per world seed, shared by every call and thread.
     */
    private static final Map<Long, Noises> NOISES = new ConcurrentHashMap<>();

    static Noises noises(long seed) {
        Noises n = NOISES.computeIfAbsent(seed, Noises::of);
        // Past eight seeds every entry but the current one is dropped; an evicted seed is rebuilt
        // identically on next use, since Noises.of depends only on the seed.
        if (NOISES.size() > 8) NOISES.keySet().removeIf(k -> k != seed);
        return n;
    }

    public WetlandsGroundFeature(Codec<Styles> codec) {
        super(codec);
    }

    /**
     * Reads the style's switch on every call. As a switch expression over the enum with no
     * default, it must name every constant to compile.
     */
    static boolean enabled(Style style) {
        return switch (style) {
            case BOG -> ModR10Wetlands.COLD_BOG.getAsBoolean();
            case SWAMP -> ModR10Wetlands.ANCIENT_SWAMP.getAsBoolean();
            case RIVER, FROZEN_RIVER -> ModR10Wetlands.RIVERS.getAsBoolean();
            case SHINGLE, SNOWY_BEACH, STONY_SHORE -> ModR10Wetlands.SHORES.getAsBoolean();
        };
    }

    @Override
    public boolean place(FeaturePlaceContext<Styles> context) {
        WorldGenLevel level = context.level();
        Noises n = noises(level.getSeed());
        // Clearing the low four bits floors to the chunk's minimum corner, also for negatives: x
        // -5 gives -16, x 37 gives 32, so the loops cover that chunk's 16 by 16 columns.
        int x0 = context.origin().getX() & ~15;
        int z0 = context.origin().getZ() & ~15;
        // Keyed by holder identity; computeIfAbsent stores nothing when styleOf returns null, so
        // biomes without a rule are looked up again on each of their columns.
        Map<Holder<Biome>, Style> styles = new IdentityHashMap<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean painted = false;
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = x0 + dx;
                int z = z0 + dz;
                int top = ground(level, x, z);
                int surface = level.getHeight(surface(level), x, z) - 1;
                // A column with no ground reads one below the minimum y, and any ground within
                // eight of the bottom is skipped too.
                if (top <= level.getMinY() + 8) continue;
                // Sampling at the higher of ground and surface gives a water column the biome at
                // its water top rather than its bed.
                Holder<Biome> biome = level.getBiome(pos.set(x, Math.max(top, surface), z));
                Style style = styles.computeIfAbsent(biome, context.config()::styleOf);
                if (style == null || !enabled(style)) continue;
                Column c = new Column(level, n, pos, x, z, top, surface);
                switch (style) {
                    case BOG -> c.bog();
                    case SWAMP -> c.swamp();
                    case RIVER -> c.river(true);
                    case FROZEN_RIVER -> c.river(false);
                    // The argument is the patch threshold under which a shore becomes sand: 0.12
                    // keeps sand rare, 0.55 makes it common, and a negative value marks a stony
                    // shore that never gets sand.
                    case SHINGLE -> c.shore(0.12);
                    case SNOWY_BEACH -> c.shore(0.55);
                    case STONY_SHORE -> c.shore(-1D);
                }
                painted = true;
            }
        }
        // True when any column had an enabled style, even if its method changed no block.
        return painted;
    }

    /**
     * Inside a generation region the worldgen heightmaps are read, elsewhere the final ones.
     */
    static Heightmap.Types floor(WorldGenLevel level) {
        return level instanceof WorldGenRegion ? Heightmap.Types.OCEAN_FLOOR_WG
            : Heightmap.Types.OCEAN_FLOOR;
    }

    static Heightmap.Types surface(WorldGenLevel level) {
        return level instanceof WorldGenRegion ? Heightmap.Types.WORLD_SURFACE_WG
            : Heightmap.Types.WORLD_SURFACE;
    }

    /**
     * The heightmap names the first free y above the ground, so one is subtracted to get the
     * ground block itself.
     */
    static int ground(WorldGenLevel level, int x, int z) {
        return level.getHeight(floor(level), x, z) - 1;
    }

    /**
     * The blocks the style methods will repaint; any other top block, such as a log, makes every
     * style method except bog's underwater branch leave the top alone.
     */
    static boolean soil(BlockState s) {
        return s.is(Blocks.GRASS_BLOCK) || s.is(Blocks.DIRT) || s.is(Blocks.PODZOL) || s.is(Blocks.MOSS_BLOCK)
            || s.is(Blocks.COARSE_DIRT) || s.is(Blocks.MUD) || s.is(Blocks.SAND) || s.is(Blocks.GRAVEL)
            || s.is(ModWorld.PEAT.get()) || s.is(ModR10Wetlands.SPHAGNUM.get());
    }

    /** One column's view of itself and its neighbours, so rules read shape instead of single blocks. */
    private static final class Column {
        private final WorldGenLevel level;
        private final Noises n;
        private final BlockPos.MutableBlockPos pos;
        private final int x;
        private final int z;
        private final int top;
        private final int surface;
        private final boolean underwater;

        Column(WorldGenLevel level, Noises n, BlockPos.MutableBlockPos pos, int x, int z, int top, int surface) {
            this.level = level;
            this.n = n;
            this.pos = pos;
            this.x = x;
            this.z = z;
            this.top = top;
            this.surface = surface;
            // Underwater needs ground below the surface and water directly on the ground, so a
            // column capped by a plant or snow without water counts as dry.
            this.underwater = surface > top && level.getFluidState(pos.set(x, top + 1, z)).is(Fluids.WATER);
        }

        BlockState get(int y) {
            return level.getBlockState(pos.set(x, y, z));
        }

        void set(int y, BlockState state) {
            // Flag 2 sends the change to clients without triggering neighbour updates.
            level.setBlock(pos.set(x, y, z), state, 2);
        }

        void set(int y, Block block) {
            set(y, block.defaultBlockState());
        }

        int slope() {
            int max = 0;
            for (int[] d : new int[][]{ {1, 0}, {-1, 0}, {0, 1}, {0, -1} }) {
                // Largest drop from this ground to a neighbour's, never below zero since max
                // starts at 0: top 64 with neighbours at 63, 64, 61 and 66 gives 3.
                max = Math.max(max, top - WetlandsGroundFeature.ground(level, x + d[0], z + d[1]));
            }
            return max;
        }

        /** Whether each of the four neighbours either has ground reaching y or holds water at y. */
        boolean contained(int y) {
            BlockPos.MutableBlockPos side = new BlockPos.MutableBlockPos();
            for (int[] d : new int[][]{ {1, 0}, {-1, 0}, {0, 1}, {0, -1} }) {
                // A side fails only when its ground is below y and it holds no water at y, so a
                // pool is walled by ground or existing water on all four sides.
                if (ground(level, x + d[0], z + d[1]) < y
                    && !level.getFluidState(side.set(x + d[0], y, z + d[1])).is(Fluids.WATER)) return false;
            }
            return true;
        }

        /** Distance to the nearest neighbouring bank that reaches the water surface, up to 2; zero if none. */
        int shoreDistance() {
            for (int r = 1; r <= 2; r++) {
                for (int[] d : new int[][]{ {1, 0}, {-1, 0}, {0, 1}, {0, -1} }) {
                    // All four directions are tried at distance 1 before any at 2; a bank counts
                    // when its ground reaches the water surface height.
                    if (ground(level, x + d[0] * r, z + d[1] * r) >= surface) return r;
                }
            }
            return 0;
        }

        /** Paint the column's own depth down, replacing only soil and stone. */
        void fill(int from, int depth, BlockState state) {
            // Counts down from `from` through depth blocks and stops above minimum y: depth 3 from
            // 60 touches 60, 59 and 58.
            for (int y = from; y > from - depth && y > level.getMinY(); y--) {
                BlockState s = get(y);
                // The second test excludes clay, so clay is never replaced; other soil and stone
                // are.
                if ((soil(s) || s.is(Blocks.STONE) || s.is(Blocks.CLAY)) && !s.is(Blocks.CLAY)) set(y, state);
            }
        }

        // ---- bog: peat, sphagnum carpet, open pools at the wet end ----

        void bog() {
            Block peat = ModWorld.PEAT.get();
            BlockState peatState = peat.defaultBlockState();
            BlockState sphagnum = ModR10Wetlands.SPHAGNUM.get().defaultBlockState();
            // Runs before any check, so every bog column gets 3 + (int) (depth * 4) peat blocks
            // under its top: a depth noise of 0.6 gives 3 + 2 = 5.
            fill(top - 1, 3 + (int) (n.depth(x, z) * 4), peatState);

            double wet = n.wet(x, z);
            double p = n.patch(x, z);
            double d = n.detail(x, z);

            if (underwater) {
                int water = surface - top;
                if (soil(get(top))) set(top, d > 0.55 ? Blocks.MUD.defaultBlockState() : peatState);
                // In water one block deep, with high detail and patch, the water block itself
                // becomes moss or sphagnum, flush with the surface.
                if (water == 1 && d > 0.8 && p > 0.4) {
                    set(top + 1, p > 0.6 ? sphagnum : Blocks.MOSS_BLOCK.defaultBlockState());
                }
                return;
            }
            if (!soil(get(top))) return;

            int slope = slope();
            if (slope >= 2) {
                // Steps get bare peat, no carpet.
                set(top, peatState);
                return;
            }
            // Wet, low detail spots with air above become a pool: the top block turns to water,
            // lowering the ground by one, with mud or peat below.
            if (wet > 0.56 && d < 0.42 && p < 0.62 && get(top + 1).isAir() && contained(top)) {
                // Open a pool only where the neighbours hold the water in.
                set(top, Blocks.WATER.defaultBlockState());
                set(top - 1, d < 0.2 ? Blocks.MUD.defaultBlockState() : peatState);
                return;
            }

            BlockState cover;
            // Patch is tested first, so sphagnum above 0.56 wins over the wet test; mud needs wet
            // above 0.62 and detail below 0.3, and grass is the fallback.
            if (p > 0.56) cover = sphagnum;
            else if (p > 0.44) cover = d > 0.5 ? Blocks.MOSS_BLOCK.defaultBlockState() : sphagnum;
            else if (wet > 0.62 && d < 0.3) cover = Blocks.MUD.defaultBlockState();
            else if (d > 0.88) cover = peatState;
            else cover = Blocks.GRASS_BLOCK.defaultBlockState();
            set(top, cover);
            // cover holds the same state object as sphagnum when chosen, so the reference test
            // works; detail above 0.7 adds a second layer.
            if (cover == sphagnum && d > 0.7 && get(top + 1).isAir()) set(top + 1, sphagnum);
        }

        // ---- swamp: peat and mud under the water, moss, podzol and grass on the banks ----

        void swamp() {
            Block peat = ModWorld.PEAT.get();
            BlockState peatState = peat.defaultBlockState();
            double p = n.patch(x, z);
            double d = n.detail(x, z);

            // Under water only the bed block changes and no peat is laid below it.
            if (underwater) {
                BlockState s = get(top);
                if (soil(s)) set(top, p > 0.6 ? peatState : Blocks.MUD.defaultBlockState());
                int water = surface - top;
                if (water == 1 && d > 0.84) {
                    set(top + 1, p > 0.5 ? Blocks.MOSS_BLOCK.defaultBlockState() : Blocks.MUD.defaultBlockState());
                }
                return;
            }

            if (!soil(get(top))) return;
            // Dry soil columns get 2 + (int) (depth * 3) peat blocks, 3 at a depth noise of 0.5.
            fill(top - 1, 2 + (int) (n.depth(x, z) * 3), peatState);
            // Mud only at or below sea level with low detail; then moss at high patch, podzol at
            // low patch with high detail, else grass.
            if (top <= level.getSeaLevel() && d < 0.35) set(top, Blocks.MUD);
            else if (p > 0.62) set(top, Blocks.MOSS_BLOCK);
            else if (p < 0.25 && d > 0.6) set(top, Blocks.PODZOL);
            else set(top, Blocks.GRASS_BLOCK);
        }

        // ---- river and frozen river: gravel bed, sand bars in the shallows, shore stones ----

        void river(boolean shoreIce) {
            BlockState gravel = Blocks.GRAVEL.defaultBlockState();
            double p = n.patch(x, z);
            double d = n.detail(x, z);
            if (underwater) {
                // The ground block and the two below become gravel where they are soil or stone.
                int water = surface - top;
                // Gravel bed.
                fill(top, 3, gravel);
                // The bar threshold drops 0.08 per block shallower than three: 0.62 at depth 3,
                // 0.54 at 2, 0.46 at 1; deeper water never gets a bar.
                if (water <= 3 && n.bars(x, z) > 0.62 - 0.08 * (3 - water)) {
                    BlockState bar = p > 0.74 ? Blocks.SAND.defaultBlockState() : gravel;
                    // Every water block up to the surface is filled, so the bar's top sits level
                    // with the water.
                    for (int y = top + 1; y <= surface; y++) set(y, bar);
                    // Occasional stones on top of the bar.
                    if (d > 0.82 && get(surface + 1).isAir()) set(surface + 1, gravel);
                    return;
                }
                // Ice only close to the bank; mid-river stays open.
                if (shoreIce && water <= 3 && d > 0.3 && get(surface).is(Blocks.WATER)) {
                    // place passes true only for RIVER. Distance 1 always freezes, distance 2 only
                    // above detail 0.6 since && binds before ||, and water farther from a bank
                    // stays open.
                    int shore = shoreDistance();
                    if (shore == 1 || shore == 2 && d > 0.6) set(surface, Blocks.ICE);
                }
                return;
            }

            BlockState s = get(top);
            // Only dry banks up to three above sea level; patch at or below 0.24 leaves the top as
            // it is.
            if (soil(s) && top <= level.getSeaLevel() + 3) {
                if (p > 0.82) set(top, Blocks.SAND);
                else if (p > 0.38) set(top, d > 0.75 ? Blocks.COBBLESTONE.defaultBlockState() : gravel);
                else if (p > 0.24) set(top, Blocks.COARSE_DIRT);
            }
        }

        // ---- shores: a skin of pebbles and sand, loose stones on the higher rungs ----

        void shore(double sand) {
            int sea = level.getSeaLevel();
            // Negative below sea level.
            int rel = top - sea;
            double p = n.patch(x, z);
            double d = n.detail(x, z);
            BlockState s = get(top);

            // Only beds less than six below sea level change.
            if (underwater) {
                // Only ever the seabed block.
                if (soil(s) && rel > -6) set(top, p > 0.55 ? Blocks.GRAVEL : Blocks.SAND);
                return;
            }
            // Dry columns are painted only from sea level up to seven above it.
            if (rel < 0 || rel > 7 || !soil(s)) return;

            // Stony shores leave steep steps bare.
            boolean stony = sand < 0D;
            int slope = slope();
            if (stony && slope >= 2) return;

            // A negative threshold never passes p < sand; otherwise detail picks cobblestone above
            // 0.86, andesite below 0.1 and gravel between.
            BlockState pebbles;
            if (!stony && p < sand) pebbles = Blocks.SAND.defaultBlockState();
            else if (d > 0.86) pebbles = Blocks.COBBLESTONE.defaultBlockState();
            else if (d < 0.1) pebbles = Blocks.ANDESITE.defaultBlockState();
            else pebbles = Blocks.GRAVEL.defaultBlockState();

            // Sand or gravel underneath the top block.
            fill(top, 3, pebbles.is(Blocks.SAND) ? pebbles : Blocks.GRAVEL.defaultBlockState());
            set(top, pebbles);

            // Dried kelp on the first rung above the sea, loose stones on the second and fourth.
            if (rel == 1 && n.bars(x, z) > 0.58 && d > 0.25) {
                set(top, Blocks.DRIED_KELP_BLOCK);
                return;
            }
            // Swapping x and z stretches this field the other way from the kelp test; stones need
            // a gentle slope and air above the ground.
            if ((rel == 2 || rel == 4) && slope <= 1 && n.bars(z, x) > 0.36 && get(top + 1).isAir()) {
                set(top + 1, d > 0.8 ? Blocks.COBBLESTONE : Blocks.GRAVEL);
            }
        }
    }
}
