package com.weltatix.primitivecraft.world.r12u.strata;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModWorld;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * READS the ground ONCE into memory and then asks graph questions of the
 * memory: from here, how many blocks of WALKING until the next layer,
 * ladders and water included?
 *
 * The memory stores, per position in a window around a column, one class:
 * solid, air, water or climbable. The walk is a Dijkstra over three ways a
 * level changes: a step up one block at a time (counted as two), climbing
 * up or down a ladder or water column, and a drop of at most DROP blocks.
 */
public final class StrataWalk {

    /** The farthest drop the walk takes in one go. */
    public static final int DROP = 6;

    /** Per-position classes; lava counts as solid. */
    static final byte SOLID = 0;
    static final byte AIR = 1;
    static final byte WATER = 2;
    static final byte CLIMB = 3;

    private final ServerLevel level;
    private final Strata strata;
    /** The window, as ABSOLUTE block origin and size. */
    private final int x0, z0, size;
    private final int y0, height;
    /** Indexed (z * size + x) * height + y. */
    private final byte[] grid;
    /** The surface height of each column. */
    private final short[] ground;

    private StrataWalk(ServerLevel level, int x0, int z0, int size, int y0, int height) {
        this.level = level;
        this.strata = Strata.ofLevel(level);
        this.x0 = x0;
        this.z0 = z0;
        this.size = size;
        this.y0 = y0;
        this.height = height;
        // The grid holds one byte per position with y innermost, so a column's heights are
        // contiguous. Size is size * size * height; for example half 160 and 64 heights gives 320
        // * 320 * 64, about 6.5 million bytes.
        this.grid = new byte[size * size * height];
        this.ground = new short[size * size];
    }

    /**
     * Read the window around an absolute XZ between y0 and y1: ONE pass over
     * the chunks, generating them where needed. This is the whole cost.
     */
    public static StrataWalk read(ServerLevel level, int cx, int cz, int half, int y0, int y1) {
        StrataWalk w = new StrataWalk(level, cx - half, cz - half, half * 2, y0, y1 - y0);
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int lz = 0; lz < w.size; lz++) {
            for (int lx = 0; lx < w.size; lx++) {
                int x = w.x0 + lx, z = w.z0 + lz;
                level.getChunk(x >> 4, z >> 4);
                w.ground[lz * w.size + lx] = (short) level.getHeight(
                        Heightmap.Types.OCEAN_FLOOR, x, z);
                for (int y = 0; y < w.height; y++) {
                    BlockState s = level.getBlockState(at.set(x, w.y0 + y, z));
                    byte c;
                    if (s.is(BlockTags.CLIMBABLE)) c = CLIMB;
                    else if (!s.getFluidState().isEmpty()) c = s.getFluidState().is(FluidTags.LAVA) ? SOLID : WATER;
                    else if (s.isAir() || !s.blocksMotion()) c = AIR;
                    else c = SOLID;
                    w.grid[(lz * w.size + lx) * w.height + y] = c;
                }
            }
        }
        return w;
    }

    // --- the memory's answers ---------------------------------------------

    private byte at(int lx, int y, int lz) {
        // Anything outside the window reads as SOLID. This means stands() fails there and no walk
        // can step out of the window.
        return lx < 0 || lz < 0 || lx >= size || lz >= size || y < 0 || y >= height
                ? SOLID : grid[(lz * size + lx) * height + y];
    }

    private boolean stands(int lx, int y, int lz) {
        byte here = at(lx, y, lz);
        if (here == SOLID) return false; // you are not in the rock
        if (at(lx, y + 1, lz) == SOLID) return false;  // nor under it (two blocks)
        // A place counts as standing if it is inside a ladder or water column, or has solid ground
        // or a ladder top directly below. In every case it needs two non-solid blocks for the
        // body.
        return here == CLIMB || here == WATER || at(lx, y - 1, lz) == SOLID || at(lx, y - 1, lz) == CLIMB;
    }

    private int layer(int lx, int y, int lz) {
        return strata.layerAt(x0 + lx, y0 + y, z0 + lz).ordinal();
    }

    /** A SPOT: a standing place on the given layer, more than 8 blocks
     * under the column's surface and outside the seal. */
    private boolean spot(int lx, int y, int lz, int layer) {
        // A spot must lie more than 8 blocks under its own column's ocean-floor height, as read by
        // read().
        return stands(lx, y, lz) && y0 + y < ground[lz * size + lx] - 8
                && layer(lx, y, lz) == layer && !strata.inSeal(x0 + lx, y0 + y, z0 + lz);
    }

    // --- the walk ----------------------------------------------------------

    /** A goal tester over window-local positions. */
    public interface Goal {
        boolean reached(int lx, int y, int lz);
    }

    /**
     * From a place at (sx, sy, sz) (window-local), the fewest blocks of
     * walking to reach a deeper layer than the one it started in. Returns -1
     * if none within max. Writes the destination (absolute) into
     * reached[0..2].
     */
    public int walk(int sx, int sy, int sz, int max, int[] reached) {
        // The start's layer is read once. A goal counts only a strictly greater layer ordinal, so
        // sideways moves within the same layer never end the walk.
        int fromLayer = layer(sx, sy, sz);
        // Only a deeper layer counts, and never inside the seal.
        return walk(sx, sy, sz, max, reached,
                (lx, y, lz) -> layer(lx, y, lz) > fromLayer && !strata.inSeal(x0 + lx, y0 + y, z0 + lz));
    }

    /**
     * The walk's distances are kept per instance and RESET SPARSELY: only
     * the positions a run touched are wiped afterwards.
     */
    private static final int[][] DIRS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    private short[] dist; // per window size, reset per call
    private int[] touchedList = new int[1 << 16];
    private int touched;
    public static final int UNDER = 20;

    /** As above, stopping at the first position the goal accepts. */
    public int walk(int sx, int sy, int sz, int max, int[] reached, Goal goal) {
        // The distance array is as large as the grid. It is allocated on the first walk and then
        // reused, because filling it again for each call would cost a full pass.
        if (dist == null) {
            dist = new short[size * size * height];
            Arrays.fill(dist, Short.MAX_VALUE);
        }
        short[] dist = this.dist;
        touched = 0;
        // Dial's queue: one bucket per distance, allocated only when hit
        // and nulled once drained.
        int[][] bucket = new int[max + DROP + 3][];
        int[] fill = new int[max + DROP + 3];
        int result = -1;
        int start = index(sx, sy, sz);

        relax(bucket, fill, start, 0, max);

        done:
        for (int d = 0; d <= max; d++) {
            for (int k = 0; k < fill[d]; k++) {
                int i = bucket[d][k];
                // A position can sit in several buckets after later relaxations lower its
                // distance. Only the entry whose bucket matches its current distance is expanded,
                // so each position is settled once.
                if (dist[i] != d) continue; // a shorter way found since
                int y = i % height, col = i / height;
                int lx = col % size, lz = col / size;
                if (goal.reached(lx, y, lz)) {
                    reached[0] = x0 + lx; reached[1] = y0 + y; reached[2] = z0 + lz;
                    result = d; break done;
                }
                byte here = at(lx, y, lz);
                if (here == CLIMB || here == WATER) {
                    // up and down the column; ON the ladder above too
                    for (int dy : new int[]{1, -1}) {
                        byte b = at(lx, y + dy, lz);
                        // In a ladder or water column, moving one up or down costs 1. Moving onto
                        // a standing place at the top or bottom is allowed, so climbing out is
                        // part of the same move.
                        if (b == CLIMB || b == WATER || stands(lx, y + dy, lz))
                            relax(bucket, fill, index(lx, y + dy, lz), d + 1, max);
                    }
                }
                for (int[] o : DIRS) {
                    int nx = lx + o[0], nz = lz + o[1];
                    // a step up: the block up there but TWO of headroom at ours
                    if (at(lx, y + 2, lz) != SOLID && stands(nx, y + 1, nz))
                        relax(bucket, fill, index(nx, y + 1, nz), d + 2, max);
                    if (stands(nx, y, nz)) {
                        relax(bucket, fill, index(nx, y, nz), d + 1, max);
                    } else if (at(nx, y, nz) != SOLID && at(nx, y + 1, nz) != SOLID) {
                        // a drop: find the floor it falls to
                        for (int f = 1; f <= DROP && at(nx, y - f, nz) != SOLID; f++) {
                            if (stands(nx, y - f, nz)) {
                                // A drop costs 1 plus its height, so falling 3 blocks costs 4. The
                                // fall goes through open air until the first standing place, stops
                                // at solid ground, and gives up past DROP blocks.
                                relax(bucket, fill, index(nx, y - f, nz), d + 1 + f, max);
                                break;
                            }
                        }
                    }
                }
            }
            // All costs are positive, so nothing can later enter a bucket at or below d. Dropping
            // the bucket frees its memory early.
            bucket[d] = null; // settled; each distance is final when reached
        }
        // Reset sparsely: only what the walk touched.
        for (int t = 0; t < touched; t++) dist[touchedList[t]] = Short.MAX_VALUE;
        return result;
    }

    private void relax(int[][] bucket, int[] fill, int i, int d, int max) {
        // index() returns -1 for positions outside the window, and these are ignored. Distances
        // above max are never stored, so no bucket past max is ever filled. Short.MAX_VALUE marks
        // an untouched position, so max must stay below it.
        if (i < 0 || d > max || d >= dist[i]) return;
        // Only the first visit to a position is recorded, so the sparse reset wipes each position
        // once, however often it is improved.
        if (dist[i] == Short.MAX_VALUE) {
            if (touched == touchedList.length) touchedList = Arrays.copyOf(touchedList, touchedList.length * 2);
            touchedList[touched++] = i;
        }
        dist[i] = (short) d;
        push(bucket, fill, d, i);
    }

    private int index(int lx, int y, int lz) {
        return lx < 0 || lz < 0 || lx >= size || lz >= size || y < 0 || y >= height
                ? -1 : (lz * size + lx) * height + y;
    }

    private static void push(int[][] bucket, int[] fill, int d, int i) {
        if (bucket[d] == null) bucket[d] = new int[64];
        else if (fill[d] == bucket[d].length) bucket[d] = Arrays.copyOf(bucket[d], bucket[d].length * 2);
        bucket[d][fill[d]++] = i;
    }

    // --- the survey --------------------------------------------------------

    /** One sampled spot and where its walk ended (reached is null if nowhere). */
    public record Result(int layer, BlockPos spot, int distance, BlockPos reached, String way) {}

    /**
     * Survey around a plot: read the memory once, then sample spots on each
     * of the first two layers and walk from each. Distances are walking
     * distance in blocks, from the spot to the first place on a deeper layer.
     */
    public static List<Result> survey(ServerLevel level, BlockPos centre, int samples, int spread, int max, long seed) {
        Strata s = Strata.ofLevel(level);
        // Read from 16 below where the dens begin up to y 72.
        int y0 = Math.max(level.getMinY() + 1, s.minY(Strata.Layer.DEN_WARRENS) - 16);
        int y1 = 72;
        // The window reaches max blocks past the sampled area, so a walk of max from any sample
        // stays inside it. For example, spread 32 and max 128 give half 160 and a window 320 wide.
        int half = spread + max;
        // Generate the chunks first and log what that cost.
        int cx0 = (centre.getX() - half) >> 4, cx1 = (centre.getX() + half - 1) >> 4;
        int cz0 = (centre.getZ() - half) >> 4, cz1 = (centre.getZ() + half - 1) >> 4;
        int fresh = 0;
        long t0 = System.nanoTime();
        for (int cz = cz0; cz <= cz1; cz++) {
            for (int cx = cx0; cx <= cx1; cx++) {
                fresh += level.hasChunk(cx, cz) ? 0 : 1;
                level.getChunk(cx, cz);
            }
        }
        double ms = (System.nanoTime() - t0) / 1e6;
        PrimitiveCraft.LOGGER.info(String.format(Locale.ROOT,
                "strata walk: generated %d new chunks of %d in %.0f ms = %.1f ms per new chunk "
                        + "(world bottom %d)", fresh, (cx1 - cx0 + 1) * (cz1 - cz0 + 1), ms,
                ms / Math.max(1, fresh), level.getMinY()));
        StrataWalk w = read(level, centre.getX(), centre.getZ(), half, y0, y1);
        RandomSource random = RandomSource.create(seed);
        List<Result> out = new ArrayList<>();

        for (int layer = 0; layer < 2; layer++) {
            int found = 0;
            // Each layer stops after samples spots or samples * 400 tries, so a layer with no
            // spots still ends.
            for (int tries = 0; tries < samples * 400 && found < samples; tries++) {
                // Samples fall in [size/2 - spread, size/2 + spread), the central square of the
                // window.
                int lx = w.size / 2 - spread + random.nextInt(spread * 2);
                int lz = w.size / 2 - spread + random.nextInt(spread * 2);
                // pick one of the column's spots on this layer
                List<Integer> ys = new ArrayList<>();
                // The start and end are trimmed so that y - 1 and y + 2 stay inside the window for
                // a sampled spot.
                for (int y = 1; y < w.height - 2; y++) {
                    if (w.spot(lx, y, lz, layer)) ys.add(y);
                }
                if (ys.isEmpty()) continue;
                int y = ys.get(random.nextInt(ys.size()));
                int[] reached = new int[3];
                int d = w.walk(lx, y, lz, max, reached);
                BlockPos spot = new BlockPos(w.x0 + lx, w.y0 + y, w.z0 + lz);
                BlockPos r = d < 0 ? null : new BlockPos(reached[0], reached[1], reached[2]);
                out.add(new Result(layer, spot, d, r,
                        r == null ? "none" : way(level, r)));
                found++;
            }
        }

        for (int layer = 0; layer < 2; layer++) {
            final int fl = layer;
            List<Result> rs = out.stream().filter(r -> r.layer() == fl).toList();
            // Quartiles are taken by index into the sorted successes. With 10 values that is index
            // 2, 5 and 7. Failed walks are counted apart as "none".
            int[] d = rs.stream().filter(r -> r.distance() >= 0).mapToInt(Result::distance).sorted().toArray();
            long within80 = Arrays.stream(d).filter(v -> v <= 80).count();
            long within128 = Arrays.stream(d).filter(v -> v <= 128).count();
            String kinds = rs.stream().filter(r -> r.distance() >= 0).map(Result::way).sorted()
                    .collect(Collectors.groupingBy(k -> k, TreeMap::new,
                            Collectors.counting())).toString();
            String text = String.format(Locale.ROOT, "strata walk: layer %d -> %d, %d spots: reach the next layer "
                            + "within 80: %d, within 128: %d, none within %d: %d; walking distance median %s, "
                            + "quartiles %s / %s; ways used %s",
                    layer + 1, layer + 2, rs.size(), within80, within128, max, rs.size() - d.length,
                    d.length == 0 ? "-" : d[d.length / 2], d.length == 0 ? "-" : d[d.length / 4],
                    d.length == 0 ? "-" : d[d.length * 3 / 4], kinds);
            PrimitiveCraft.LOGGER.info(text);
        }
        for (Result r : out) {
            PrimitiveCraft.LOGGER.info("strata walk spot: layer {} at {} -> {} via {}",
                    r.layer() + 1, r.spot().toShortString(),
                    r.distance() < 0 ? "none" : r.distance() + " blocks to " + r.reached().toShortString(),
                    r.way());
        }
        return out;
    }

    /**
     * The surface question: how far is it to WALK from the surface down to a
     * standing place well under the nearby surface in a root-hollows or
     * glacier-caves biome, and from there on to the next layer?
     */
    public static List<Result> surfaceSurvey(ServerLevel level, BlockPos centre, int samples, int spread,
                                               int max, long seed) {
        Strata s = Strata.ofLevel(level);
        // The highest surface over the whole window, sampled every 4 blocks,
        // with room above for the spot itself.
        int half = spread + max;
        int top = level.getMinY();
        for (int x = centre.getX() - half; x < centre.getX() + half; x += 4) {
            for (int z = centre.getZ() - half; z < centre.getZ() + half; z += 4) {
                level.getChunk(x >> 4, z >> 4);
                top = Math.max(top, level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z));
            }
        }
        // The window runs from 32 below the root hollows down to at least 32 blocks high. It
        // reaches at least 3 above the highest sampled surface, capped under the world top.
        int y0 = Math.max(level.getMinY() + 1, s.minY(Strata.Layer.ROOT_HOLLOWS) - 32);
        int y1 = Math.min(level.getMaxY() - 1, Math.max(y0 + 32, top + 3));
        StrataWalk w = read(level, centre.getX(), centre.getZ(), half, y0, y1);
        // The surface columns, for "ON the surface".
        for (int lz = 0; lz < w.size; lz++) {
            for (int lx = 0; lx < w.size; lx++) {
                w.ground[lz * w.size + lx] = (short) level.getHeight(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, w.x0 + lx, w.z0 + lz);
            }
        }

        RandomSource random = RandomSource.create(seed);
        List<Result> out = new ArrayList<>();

        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        Goal descent = (lx, y, lz) -> {
            // The lowest surface among this column and its neighbours.
            int g = Integer.MAX_VALUE;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // Neighbours are clamped into the window, so edge columns compare against
                    // themselves instead of reading outside.
                    int cx = Math.max(0, Math.min(w.size - 1, lx + dx));
                    int cz = Math.max(0, Math.min(w.size - 1, lz + dz));
                    g = Math.min(g, w.ground[cz * w.size + cx]);
                }
            }
            // The goal must be more than 20 blocks under the lowest surface of the 3x3 columns
            // around it. This means a dip in the terrain next to the column does not count as
            // underground.
            if (w.y0 + y < g - 20 && w.stands(lx, y, lz)) {
                Holder<Biome> biome = level.getBiome(at.set(w.x0 + lx, w.y0 + y, w.z0 + lz));
                return biome.is(ModWorld.IS_ROOT_HOLLOWS)
                        || biome.is(TagKey.create(Registries.BIOME,
                                PrimitiveCraft.id("is_glacier_caves")));
            }
            return false;
        };

        // The whole way down: surface to the cave, then on to the next layer.
        List<Integer> onDown = new ArrayList<>();

        // Tries are capped at samples * 100, so windows that are all water or overhang still end.
        for (int tries = 0; tries < samples * 100 && out.size() < samples; tries++) {
            int lx = w.size / 2 - spread + random.nextInt(spread * 2);
            int lz = w.size / 2 - spread + random.nextInt(spread * 2);
            // ON the surface: the column's own top block, clearing trunks and
            // leaves, and not in or on water.
            int y = w.ground[lz * w.size + lx] - w.y0;
            if (y < 1 || y >= w.height - 2 || w.at(lx, y, lz) == StrataWalk.WATER || w.at(lx, y - 1, lz) == StrataWalk.WATER
                    || !w.stands(lx, y, lz)) {
                continue;
            }
            int[] reached = new int[3];
            int d = w.walk(lx, y, lz, max, reached, descent);
            BlockPos spot = new BlockPos(w.x0 + lx, w.y0 + y, w.z0 + lz);
            BlockPos r = d < 0 ? null : new BlockPos(reached[0], reached[1], reached[2]);
            out.add(new Result(-1, spot, d, r, r == null ? "none" : "cave"));
            // ...and THEN on to the next layer from where the descent ended,
            // within 200 blocks.
            int[] reached2 = new int[3];
            // The second leg measures from the cave's own layer to a deeper one, and its cost is
            // added to the first. If either leg fails, the whole way down counts as -1.
            int d2 = d < 0 ? -1
                    : w.walk(reached[0] - w.x0, reached[1] - w.y0, reached[2] - w.z0, 200, reached2);
            onDown.add(d2 < 0 ? -1 : d + d2);
        }
        int[] dd = onDown.stream().filter(v -> v >= 0).mapToInt(Integer::intValue).sorted().toArray();
        PrimitiveCraft.LOGGER.info(String.format(Locale.ROOT,
                "strata walk: surface -> layer 2 (the whole way down from the surface), %d spots: "
                        + "within 160: %d, within 240: %d, none: %d; walking distance median %s, quartiles %s / %s",
                onDown.size(), Arrays.stream(dd).filter(v -> v <= 160).count(),
                Arrays.stream(dd).filter(v -> v <= 240).count(), onDown.size() - dd.length,
                dd.length == 0 ? "-" : dd[dd.length / 2], dd.length == 0 ? "-" : dd[dd.length / 4],
                dd.length == 0 ? "-" : dd[dd.length * 3 / 4]));
        int[] d = out.stream().filter(r -> r.distance() >= 0).mapToInt(Result::distance).sorted().toArray();
        PrimitiveCraft.LOGGER.info(String.format(Locale.ROOT,
                "strata walk: surface -> layer 1, %d spots: reach layer 1 within 80: %d, within 128: %d, none within %d: %d; "
                        + "walking distance median %s, quartiles %s / %s",
                out.size(), Arrays.stream(d).filter(v -> v <= 80).count(), Arrays.stream(d).filter(v -> v <= 128).count(),
                max, out.size() - d.length, d.length == 0 ? "-" : d[d.length / 2],
                d.length == 0 ? "-" : d[d.length / 4],
                d.length == 0 ? "-" : d[d.length * 3 / 4]));
        for (Result r : out) {
            PrimitiveCraft.LOGGER.info("strata walk spot: surface at {} -> {}", r.spot().toShortString(),
                    r.distance() < 0 ? "none" : r.distance() + " blocks to " + r.reached().toShortString());
        }
        return out;
    }

    /** The kind of way found near a destination, by the blocks around and
     * above it: opening (any draught block), descent (rooted dirt and bone
     * blocks), mineshaft (planks, rails, webs), cave (nothing built). */
    static String way(ServerLevel level, BlockPos p) {
        int stair = 0, wood = 0, opening = 0;
        // The box spans 13 by 35 by 13 blocks and mostly goes upward, because it looks at what
        // lies above the destination.
        for (BlockPos q : BlockPos.betweenClosed(p.offset(-6, -4, -6), p.offset(6, 30, 6))) {
            BlockState s = level.getBlockState(q);
            if (s.is(Blocks.ROOTED_DIRT) || s.is(Blocks.BONE_BLOCK)) stair++;
            else if (s.is(BlockTags.PLANKS) || s.is(Blocks.RAIL) || s.is(Blocks.COBWEB)) wood++;
            else if (s.is(ModR12uStrata.DRAUGHT_TAG)) opening++;
        }
        // The checks are in priority order: any draught block wins, then 12 or more stair blocks,
        // then 6 or more wood blocks, and otherwise cave.
        return opening > 0 ? "opening" : stair >= 12 ? "descent" : wood >= 6 ? "mineshaft" : "cave";
    }
}
