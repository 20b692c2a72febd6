package com.weltatix.primitivecraft.world.r10.drylands;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * Shared surface-sampling helpers for the drylands decorations.
 *
 * <p>Ground heights are sampled relative to the OCEAN_FLOOR heightmap.
 * {@link #wet} detects water-covered columns by checking for fluid just
 * above that floor.
 */
public final class DrylandsGen {

    public record Noises(SimplexNoise field, SimplexNoise warp, SimplexNoise crest,
                  SimplexNoise detail, SimplexNoise gorge, SimplexNoise district,
                  SimplexNoise frost) {

        static Noises of(long seed) {
            // The fixed XOR keeps this noise set apart from other generators seeded with the same
            // world seed; all seven noises draw from one stream, so their creation order fixes
            // each one.
            RandomSource r = RandomSource.create(seed ^ 0x5D2B7A31L);
            return new Noises(new SimplexNoise(r), new SimplexNoise(r),
                    new SimplexNoise(r), new SimplexNoise(r),
                    new SimplexNoise(r), new SimplexNoise(r),
                    new SimplexNoise(r));
        }

        /** Broad field 0..1. */
        public double field(int x, int z) { return 0.5 + 0.5 * field.getValue(x / 96.0, z / 96.0); }

        /** Warp offset in blocks for the crest terrain curve. */
        public double warp(int x, int z) { return 6.0 * warp.getValue(x / 90.0, z / 70.0) + 2.5 * crest.getValue(z / 34.0, x / 160.0); }

        public double crest(int x, int z) { return 0.5 + 0.5 * crest.getValue(x / 60.0, z / 55.0); }

        public double detail(int x, int z) { return 0.5 + 0.5 * detail.getValue(x / 5.0, z / 5.0); }

        public double gorge(int x, int z) { return 0.5 + 0.5 * gorge.getValue(x / 46.0, z / 46.0); }

        public double district(int x, int z) { return 0.5 + 0.5 * district.getValue(x / 130.0, z / 130.0); }

        public double frost(int x, int z) { return 0.5 + 0.5 * frost.getValue(x / 110.0, z / 110.0); }
    }

    private static final Map<Long, Noises> NOISES = new ConcurrentHashMap<>();

    public static Noises noises(long seed) {
        Noises n = NOISES.computeIfAbsent(seed, Noises::of);
        // Caps the cache at eight seeds; once a ninth arrives, every entry but the current seed is
        // dropped, so memory stays bounded across many worlds.
        if (NOISES.size() > 8) NOISES.keySet().removeIf(k -> k != seed);
        return n;
    }

    /**
     * Seed-derived 64-bit hash of a column position.
     */
    public static long hash(int x, int z, long seed) {
        long h = seed * -7046029254386353131L
                + (long) x * -4417276706812531889L
                + (long) z * 1609587929392839161L;
        h ^= h >>> 29;
        h *= -4658895280553007687L;
        return h ^ (h >>> 32);
    }

    /** Terrain floor heightmap (see class doc). */
    public static Heightmap.Types floor(WorldGenLevel level) {
        // During chunk generation only the _WG heightmaps are kept up to date, so a WorldGenRegion
        // must read those; a live level reads the final heightmaps.
        return level instanceof WorldGenRegion ? Heightmap.Types.OCEAN_FLOOR_WG : Heightmap.Types.OCEAN_FLOOR;
    }

    /** Y of the top floor block for a column. */
    public static int ground(WorldGenLevel level, int x, int z) {
        // The heightmap gives the first free Y above the column, so the top solid block sits one
        // below it.
        return level.getHeight(floor(level), x, z) - 1;
    }

    /** Covered by water: fluid sits directly above the floor. */
    public static boolean wet(WorldGenLevel level, int x, int z) {
        // OCEAN_FLOOR gives the first Y above the floor; fluid there means liquid over the floor,
        // while plants that do not block motion carry no fluid.
        return !level.getFluidState(new BlockPos(x, level.getHeight(floor(level), x, z), z)).isEmpty();
    }

    /** Counts how many of eight compass points at the given radius have ground at least depth above top (0..8). */
    public static int walls(WorldGenLevel level, int x, int z, int top, int radius, int depth) {
        int n = 0;
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4;
            // Points lie on a circle of the given radius; at 45 degrees and radius 10 rounding
            // gives offset (7,7).
            int px = x + (int) Math.round(Math.cos(a) * radius);
            int pz = z + (int) Math.round(Math.sin(a) * radius);
            // A point counts as a wall when its ground is at least depth blocks above top, for
            // example top 64 and depth 5 needs ground 69 or higher.
            if (ground(level, px, pz) >= top + depth) n++;
        }
        return n;
    }

    /** Dry topsoils the drylands run on. */
    public static boolean dryGround(BlockState s) {
        return s.is(BlockTags.SAND) || s.is(BlockTags.TERRACOTTA) || s.is(Blocks.COARSE_DIRT)
                || s.is(Blocks.GRAVEL) || s.is(Blocks.GRASS_BLOCK) || s.is(Blocks.DIRT);
    }

    /** Replaceable cover a surface decoration may fill. */
    public static boolean replaceable(BlockState s) {
        return s.isAir() || s.canBeReplaced() || s.is(BlockTags.FLOWERS) || s.is(Blocks.DEAD_BUSH);
    }

    /** Whether the loaded chunk references a surface structure. */
    public static boolean surfaceStructure(WorldGenLevel level, int chunkX, int chunkZ) {
        // Without this check the chunk might be loaded or generated just to read its references.
        if (!level.hasChunk(chunkX, chunkZ)) return false;
        for (Map.Entry<Structure, LongSet> e : level.getChunk(chunkX, chunkZ).getAllReferences().entrySet()) {
            // A structure key may be present with no starts referenced; only non-empty sets count.
            if (e.getValue().isEmpty()) continue;
            if (e.getKey().step() == GenerationStep.Decoration.SURFACE_STRUCTURES) return true;
        }
        return false;
    }

    /** Whether the column lies within the 3x3 chunk neighborhood around a world-gen region's center. */
    public static boolean inReach(WorldGenLevel level, int x, int z) {
        if (level instanceof WorldGenRegion region) {
            ChunkPos c = region.getCenter();
            // A region can only write within one chunk of its center; x >> 4 floors negative
            // coordinates, so x = -1 maps to chunk -1.
            return Math.abs((x >> 4) - c.x()) <= 1 && Math.abs((z >> 4) - c.z()) <= 1;
        }
        return true;
    }

    /** Smoothstep remap of v from [a,b] to [0,1], clamped. */
    public static double smooth(double a, double b, double v) {
        // Clamps t to 0..1; if a equals b the division yields NaN or infinity, so callers must
        // pass a < b.
        double t = Math.max(0.0, Math.min(1.0, (v - a) / (b - a)));
        // Smoothstep 3t^2 - 2t^3; for example t = 0.5 gives 0.5 and t = 0.25 gives 0.15625.
        return t * t * (3 - 2 * t);
    }

    private DrylandsGen() {}
}
