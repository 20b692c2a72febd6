package com.weltatix.primitivecraft.world.cave;

import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.weltatix.primitivecraft.world.r12u.strata.Strata;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.QuartPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

/**
 * Shared vocabulary for the cave worldgen features: the warrens depth band, the "this reads as
 * ground" predicates, and the floor/ceiling scanners. The scanners take predicates for what counts
 * as solid and where placement is allowed.
 */
public final class CaveWorldGen {

    /** Den Warrens band, expressed in real block Y for the base world. */
    public static final int WARRENS_MIN = -78;
    /**
     * These fixed values are what the features pass to the floor scanner; the strata-based methods
     * below are separate.
     */
    public static final int WARRENS_MAX = 8;
    /** Fixed lower bound of the glacier caves band. */
    public static final int GLACIER_MIN = -14;

    /** Depth band as the strata layers span it in the given level. */
    public static int warrensMin(WorldGenLevel level) { return Strata.of(level).minY(Strata.Layer.DEN_WARRENS); }
    public static int warrensMax(WorldGenLevel level) { return Strata.of(level).maxY(Strata.Layer.DEN_WARRENS); }
    public static int glacierMin(WorldGenLevel level) { return Strata.of(level).minY(Strata.Layer.ROOT_HOLLOWS); }

    /** Feature placements that fail are just "didn't fit here" — re-roll across columns instead of one shot. */
    public static final int TRIES = 6;

    private CaveWorldGen() {}

    /** Solid enough for a feature to carve into / perch on. */
    public static boolean rock(BlockState state) {
        return state.is(BlockTags.BASE_STONE_OVERWORLD);
    }

    public static boolean ground(BlockState state) {
        return rock(state) || state.is(Blocks.GRAVEL) || state.is(BlockTags.SUBSTRATE_OVERWORLD)
                || state.is(Blocks.CLAY) || state.is(BlockTags.SAND);
    }

    public static boolean frozenGround(BlockState state) {
        return ground(state) || state.is(BlockTags.ICE) || state.is(Blocks.SNOW_BLOCK);
    }

    /** Deepslate-class stone: deepslate, tuff and cobbled deepslate. */
    public static boolean deep(BlockState state) {
        return state.is(Blocks.DEEPSLATE) || state.is(Blocks.TUFF) || state.is(Blocks.COBBLED_DEEPSLATE);
    }

    /** Feature roots: the first try lands where the height provider put the feature, retries walk the 16² chunk. */
    public static BlockPos column(BlockPos origin, int attempt, RandomSource random) {
        // Attempt 0 keeps the placed origin; later attempts pick a random column in the same 16 by
        // 16 chunk, keeping origin Y.
        return attempt == 0 ? origin
                : new BlockPos((origin.getX() & ~15) + random.nextInt(16), origin.getY(),
                        (origin.getZ() & ~15) + random.nextInt(16));
    }

    public static boolean air(WorldGenLevel level, BlockPos pos) {
        return level.getBlockState(pos).isAir();
    }

    /** Whether `pos` or any of its six neighbours holds a fluid. */
    public static boolean fluidNear(WorldGenLevel level, BlockPos pos) {
        if (!level.getFluidState(pos).isEmpty()) return true;
        for (var dir : Direction.values()) {
            if (!level.getFluidState(pos.relative(dir)).isEmpty()) return true;
        }
        return false;
    }

    /** Positional biome gate for features; false outside loaded chunks. */
    public static Predicate<BlockPos> inBiome(WorldGenLevel level, TagKey<Biome> biome) {
        // Without the chunk check the noise biome lookup would reach outside the region the level
        // can serve; such positions simply fail.
        return pos -> level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)
                && level.getNoiseBiome(QuartPos.fromBlock(pos.getX()), QuartPos.fromBlock(pos.getY()),
                        QuartPos.fromBlock(pos.getZ())).is(biome);
    }

    public static Predicate<BlockPos> inWarrens(WorldGenLevel level) {
        return inBiome(level, ModCaveWorld.IS_DEN_WARRENS);
    }

    public static Predicate<BlockPos> inGlacierCaves(WorldGenLevel level) {
        return inBiome(level, ModCaveWorld.IS_GLACIER_CAVES);
    }

    /** Six blocks below the ocean-floor heightmap at (x, z). */
    public static int glacierTop(WorldGenLevel level, int x, int z) {
        return level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z) - 6;
    }

    /** Air above `pos`, counted up to `max` — how much a feature can feel above its own floor. */
    public static int headroom(WorldGenLevel level, BlockPos pos, int max) {
        BlockPos.MutableBlockPos m = pos.mutable();
        int ceiling = 0;
        // Counting starts at pos itself, so a solid pos returns 0.
        while (ceiling < max && level.getBlockState(m).isAir()) {
            ceiling++;
            m.move(Direction.UP);
        }
        return ceiling;
    }

    /**
     * A solid floor with at least `head` blocks of air above it, within [`yMin`, `yMax`] at (x, z), or
     * null if no cell qualifies. Candidates are filtered by `allowed`, then one is picked at random so
     * the result doesn't trend to the column bottom. `solid` defines what counts as floor for the world.
     */
    public static @Nullable BlockPos floor(WorldGenLevel level, int x, int z, int yMin, int yMax, int head,
                                RandomSource random, Predicate<BlockPos> allowed, Predicate<BlockState> solid) {
        List<BlockPos> found = new ArrayList<>();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos(x, yMin, z);
        // Clamped one above the world bottom so the yMin - 1 read below stays inside the world.
        yMin = Math.max(yMin, level.getMinY() + 1);
        // Leaves room for `head` cells of headroom above the top candidate.
        yMax = Math.min(yMax, level.getMaxY() - head);
        // Seeds the state of the cell below the first candidate so a floor at yMin itself can
        // qualify.
        boolean wasSolid = solid.test(level.getBlockState(m.setY(yMin - 1)));
        for (int y = yMin; y <= yMax; y++) {
            BlockState state = level.getBlockState(m.setY(y));
            // A candidate is an air cell sitting on a solid cell, with at least `head` air cells
            // counting itself.
            if (wasSolid && state.isAir() && headroom(level, m, head) >= head) {
                found.add(m.immutable());
            }
            wasSolid = solid.test(state);
        }
        // Filtering after the scan keeps the random pick uniform over allowed candidates only; an
        // empty list gives null.
        found.removeIf(p -> !allowed.test(p));
        return found.isEmpty() ? null : found.get(random.nextInt(found.size()));
    }

    /**
     * A ceiling cell (solid above, `room` headroom below) within [`yMin`, `yMax`] at (x, z), or null.
     * Like {@link #floor}, filters by `allowed` and picks one at random.
     */
    public static @Nullable BlockPos ceiling(WorldGenLevel level, int x, int z, int yMin, int yMax, int room,
                                  RandomSource random, Predicate<BlockPos> allowed, Predicate<BlockState> solid) {
        List<BlockPos> found = new ArrayList<>();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos(x, yMin, z);
        // Raised by `room` so scanning `room` cells downward from yMin stays inside the world.
        yMin = Math.max(yMin, level.getMinY() + room);
        // Leaves the y + 1 read above the top candidate inside the world.
        yMax = Math.min(yMax, level.getMaxY() - 2);
        for (int y = yMin; y <= yMax; y++) {
            if (level.getBlockState(m.setY(y)).isAir()
                    && solid.test(level.getBlockState(m.setY(y + 1)))) {
                int clear = 0;
                while (clear < room && level.getBlockState(m.setY(y - clear)).isAir()) clear++;
                if (clear >= room) {
                    found.add(new BlockPos(x, y, z));
                }
            }
        }
        found.removeIf(p -> !allowed.test(p));
        return found.isEmpty() ? null : found.get(random.nextInt(found.size()));
    }

    /**
     * Seeded smooth lattice noise in [0,1], `cell` blocks wide.
     */
    public static float noise(int x, int y, int z, int cell, long salt) {
        // Floor division makes negative coordinates land in the correct cell, for example x=-1
        // with cell=8 gives cell -1, not 0.
        float fx = (float) x / cell, fy = (float) y / cell, fz = (float) z / cell;
        int x0 = (int) Math.floor(fx), y0 = (int) Math.floor(fy), z0 = (int) Math.floor(fz);
        float tx = smooth(fx - x0), ty = smooth(fy - y0), tz = smooth(fz - z0);
        float value = 0f;
        // Trilinear blend of the eight cell corners; the weights sum to 1, so the result stays
        // within the hash range [0,1].
        for (int i = 0; i < 8; i++) {
            int cx = i & 1, cy = (i >> 1) & 1, cz = (i >> 2) & 1;
            float w = (cx == 1 ? tx : 1 - tx) * (cy == 1 ? ty : 1 - ty) * (cz == 1 ? tz : 1 - tz);
            value += w * hash(x0 + cx, y0 + cy, z0 + cz, salt);
        }
        return value;
    }

    private static float smooth(float t) {
        // Smoothstep: 0 at t=0, 1 at t=1, zero slope at both, so cell borders show no creases.
        return t * t * (3 - 2 * t);
    }

    private static float hash(int x, int y, int z, long salt) {
        long h = salt ^ (x * 0x9e3779b97f4a7c15L) ^ (y * -3335678366873096957L) ^ (z * 0xc2b2ae3d27d4eb4fL);
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        // The low 16 bits over 65535 give a value in [0,1].
        return (h & 0xFFFF) / 65535f;
    }
}
