package com.weltatix.primitivecraft.world.r10.hollows;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.r12u.strata.Strata;
import com.weltatix.primitivecraft.world.r12u.strata.StrataOpenings;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.CarvingMask;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.carver.CarverConfiguration;
import net.minecraft.world.level.levelgen.carver.CarvingContext;
import net.minecraft.world.level.levelgen.carver.WorldCarver;

import org.jspecify.annotations.Nullable;

/**
 * Carves the jungle halls (see {@link JungleHalls}) into chunks that touch a root-hollows
 * biome. Only the chunk being generated is carved; {@link JungleHalls#near} is seeded from
 * the world, so every chunk sees the same halls.
 */
public class JungleHallCarver extends WorldCarver<CarverConfiguration> {

    private static final Identifier SEED = PrimitiveCraft.id("jungle_halls");

    public JungleHallCarver(Codec<CarverConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean isStartChunk(CarverConfiguration configuration, RandomSource random) {
        return true;
    }

    @Override
    public boolean carve(CarvingContext context, CarverConfiguration configuration, ChunkAccess chunk,
                         Function<BlockPos, Holder<Biome>> biomeGetter, RandomSource random,
                         Aquifer aquifer, ChunkPos sourceChunkPos, CarvingMask mask) {
        // Each chunk carves only its own area. The halls are derived from the world seed, so
        // neighbouring chunks carve matching pieces without writing outside their own bounds.
        if (!sourceChunkPos.equals(chunk.getPos()) || !HollowsConfig.enabled("jungleHalls")) return false;
        // Cheap prefilter off the section palettes: any root-hollows biome at all, and
        // which sections may hold fluid.
        LevelChunkSection[] sections = chunk.getSections();
        // A section counts as wet when its palette might hold any fluid state. The palette check
        // can report false positives, so wet sections only decide whether the slower per-block
        // neighbour test has to run.
        boolean[] wet = new boolean[sections.length];
        boolean any = false;
        for (int i = 0; i < sections.length; i++) {
            any |= sections[i].getBiomes().maybeHas(b -> b.is(ModWorld.IS_ROOT_HOLLOWS));
            wet[i] = !sections[i].hasOnlyAir()
                    && sections[i].getStates().maybeHas(s -> !s.getFluidState().isEmpty());
        }
        if (!any) return false;
        long start = System.nanoTime();
        // The random factory is keyed on SEED and always sampled at (0, 0, 0), so every chunk gets
        // the same hall seed and the same layout.
        long seed = context.randomState().getOrCreateRandomFactory(SEED).at(0, 0, 0).nextLong();
        int x0 = chunk.getPos().getMinBlockX(), z0 = chunk.getPos().getMinBlockZ();
        Strata strata = Strata.forBottom(chunk.getMinY(), chunk.getMaxY());
        JungleHalls.Layout layout = JungleHalls.Layout.of(strata);
        List<JungleHalls.Hall> halls = new ArrayList<>();
        List<JungleHalls.Tunnel> tunnels = new ArrayList<>();
        // Openings only exist in sealed strata. A null value means fill() writes stone with no
        // exclusion.
        StrataOpenings openings = strata.sealed() ? strata.openings(context.randomState()) : null;
        // The bounds are inclusive, so a 16-block chunk starting at x0 runs from x0 to x0 + 15.
        JungleHalls.near(seed, layout, strata, openings, x0, z0, x0 + 15, z0 + 15, halls, tunnels);
        if (halls.isEmpty() && tunnels.isEmpty()) return false;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        Access access = new Access() {
            // One shared mutable position is reused for every access. Callers must not keep it
            // past a call.
            @Override public BlockState get(int x, int y, int z) { return chunk.getBlockState(p.set(x, y, z)); }
            @Override public void carve(int x, int y, int z) {
                chunk.setBlockState(p.set(x, y, z), Blocks.AIR.defaultBlockState());
                // The mask is indexed by chunk-local coordinates. For example, x = -17 gives x &
                // 15 = 15.
                mask.set(x & 15, y, z & 15);
            }
            // whether the noise biome at this quart is a root-hollows one
            @Override public boolean layer(int x, int y, int z) {
                return chunk.getNoiseBiome(QuartPos.fromBlock(x), QuartPos.fromBlock(y), QuartPos.fromBlock(z))
                        .is(ModWorld.IS_ROOT_HOLLOWS);
            }
            @Override public int ground(int x, int z) { return chunk.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z); }
            @Override public boolean fluidNear(int y) {
                int s = chunk.getSectionIndex(y);
                // A section counts as near fluid when the section holding y or one directly above
                // or below it may hold fluid. The index is clamped at both ends of the section
                // array.
                for (int i = Math.max(0, s - 1); i <= Math.min(wet.length - 1, s + 1); i++) if (wet[i]) return true;
                return false;
            }
            @Override public void fill(int x, int y, int z) {
                if (openings == null || !openings.inside(x, y, z))
                    chunk.setBlockState(p.set(x, y, z), Blocks.STONE.defaultBlockState());
            }
            @Override public int surface(int x, int z) { return chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z); }
            @Override public void set(int x, int y, int z, BlockState state) {
                chunk.setBlockState(p.set(x, y, z), state);
                // air and fluid written here go on the carver mask too
                if (state.isAir() || !state.getFluidState().isEmpty())
                    mask.set(x & 15, y, z & 15);
            }
        };
        // The chunk path passes 11 as the minimum floor, the same default as the shorter overload.
        int n = carve(x0, z0, 16, halls, tunnels, access, s -> s.is(configuration.replaceable), 11, layout, strata);
        // Mouths are carved after the halls, and their carved count is added to the hall count.
        n += mouths(x0, z0, 16, JungleHalls.mouthsNear(seed, layout, strata, x0, z0, x0 + 15, z0 + 15),
                access, s -> s.is(configuration.replaceable));
        HollowsGen.time("halls", start);
        return n > 0;
    }

    /**
     * The world queries the carve logic needs, so it can run against something other than
     * a real chunk.
     */
    public interface Access {
        BlockState get(int x, int y, int z);
        /** Carve to air and put the block on the carver mask. */
        void carve(int x, int y, int z);
        /** True when the biome at (x, y, z) is a root-hollows biome. */
        boolean layer(int x, int y, int z);
        /** The column's ocean-floor height — {@code OCEAN_FLOOR_WG} for the real chunk. */
        int ground(int x, int z);
        /** Whether any section within one of {@code y}'s may hold fluid. */
        boolean fluidNear(int y);
        /** Fill (x, y, z) with stone; used for the lane lift under tunnel floors. */
        default void fill(int x, int y, int z) {}
        /** The column's world-surface height, used to tell whether the column is under water. */
        default int surface(int x, int z) { return ground(x, z); }
        /** Write a block outright (pool water, vines) — no carvable test. */
        default void set(int x, int y, int z, BlockState state) {}
        /** Sea level; skylights only open where the ground stands above it. */
        default int seaLevel() { return 63; }
    }

    /**
     * Carves the halls and tunnels over a {@code size} x {@code size} window through an
     * {@link Access}. Only {@code carvable} blocks are removed, never fluid, and not next to
     * fluid; the roof stays at least nine blocks under {@code ground}.
     */
    public static int carve(int x0, int z0, int size,
                            List<JungleHalls.Hall> halls, List<JungleHalls.Tunnel> tunnels,
                            Access a, Predicate<BlockState> carvable) {
        return carve(x0, z0, size, halls, tunnels, a, carvable, 11);
    }

    /** {@link #carve(int, int, int, List, List, Access, Predicate)} with the minimum floor height exposed. */
    public static int carve(int x0, int z0, int size,
                            List<JungleHalls.Hall> halls, List<JungleHalls.Tunnel> tunnels,
                            Access a, Predicate<BlockState> carvable, int minFloor) {
        return carve(x0, z0, size, halls, tunnels, a, carvable, minFloor, JungleHalls.Layout.CLASSIC, null);
    }

    /**
     * Deep layout in sealed strata: columns use the strata's seal floor, each hall adds its
     * skylight and chimneys, and with lanes enabled the air under tunnel floors is filled.
     */
    public static int carve(int x0, int z0, int size,
                            List<JungleHalls.Hall> halls, List<JungleHalls.Tunnel> tunnels,
                            Access a, Predicate<BlockState> carvable, int minFloor,
                            JungleHalls.Layout layout, @Nullable Strata strata) {
        boolean deep = layout == JungleHalls.Layout.DEEP && strata != null && strata.sealed();
        boolean smooth = deep && HollowsConfig.enabled("jungleLanes");
        // The span buffer holds 16 (floor, ceiling) pairs, and the count returned by column
        // indexes into it in pairs.
        int[] spans = new int[32];
        int carved = 0;
        for (int x = x0; x < x0 + size; x++) {
            for (int z = z0; z < z0 + size; z++) {
                int ground = a.ground(x, z);
                int n = deep
                        ? JungleHalls.column(x, z, halls, tunnels, spans, JungleHalls.sealFloor(strata, x, z), ground, true)
                        : JungleHalls.column(x, z, halls, tunnels, spans, minFloor);
                if (n == 0) continue;
                // lo and hi are the outer bounds of all spans. Gaps between spans are skipped
                // through inside().
                int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
                for (int i = 0; i < n; i++) {
                    lo = Math.min(lo, spans[i * 2]);
                    hi = Math.max(hi, spans[i * 2 + 1]);
                }
                // never open through terrain: keep nine blocks under the ground
                hi = Math.min(hi, ground - 9);
                int quart = Integer.MIN_VALUE;
                boolean inLayer = false;
                for (int y = lo; y <= hi; y++) {
                    if (!JungleHalls.inside(y, spans, n)) continue;
                    // one layer query per quart, not per block
                    if (y >> 2 != quart) {
                        quart = y >> 2;
                        inLayer = a.layer(x, y, z);
                    }
                    if (!inLayer) continue;
                    BlockState s = a.get(x, y, z);
                    // Air, fluid and anything the predicate rejects are left alone, so a liquid is
                    // never exposed by carving it.
                    if (s.isAir() || !s.getFluidState().isEmpty() || !carvable.test(s)) continue;
                    // The cheap section check runs first. The six-neighbour lookup only runs where
                    // a section may actually hold fluid.
                    if (a.fluidNear(y) && wetNeighbour(a, x, y, z, x0, z0, size)) continue;
                    a.carve(x, y, z);
                    carved++;
                }
                if (deep) {
                    // Skylights and chimneys run once per column, after the hall body is carved,
                    // so they see the carved air.
                    carved += skylight(a, x, z, x0, z0, size, halls, layout, spans, n, ground, carvable);
                    carved += chimney(a, x, z, x0, z0, size, halls, layout, spans, n, ground, carvable);
                }
                // lane lift: fill the air directly under a tunnel's floor, three blocks deep
                if (smooth && JungleHalls.laneAt(x, z, halls, tunnels) < 4.0
                        && a.layer(x, lo, z)) {
                    for (int y = lo - 1; y >= lo - 3; y--) {
                        BlockState under = a.get(x, y, z);
                        if (under.isAir() && under.getFluidState().isEmpty()) a.fill(x, y, z);
                    }
                }
            }
        }
        return carved;
    }

    /** A hall's skylight: a noisy round shaft from the hall roof up to the surface. */
    private static int skylight(Access a, int x, int z, int x0, int z0, int size,
                                 List<JungleHalls.Hall> halls, JungleHalls.Layout layout,
                                 int[] spans, int n, int ground, Predicate<BlockState> carvable) {
        for (JungleHalls.Hall h : halls) {
            double r = JungleHalls.skylight(layout, h);
            if (r <= 0) continue;
            double dx = x + 0.5 - h.x(), dz = z + 0.5 - h.z();
            // The wobble scales the radius by a noise-driven factor. For example, if the noise
            // runs from 0 to 1, a radius of 4 becomes between 3.4 and 4.6.
            double wob = 0.85 + 0.3 * HollowsGen.noise(x, 0, z, 5, h.salt() ^ 0x5c71L);
            double d = Math.hypot(dx, dz);
            if (d >= r * wob) continue;
            // The first hall whose shaft covers the column decides the result. Low or submerged
            // ground returns 0 and does not try further halls, so no shaft opens under water.
            if (ground <= a.seaLevel() + 1 || a.surface(x, z) != ground) return 0;
            int floor = Integer.MAX_VALUE, ceil = Integer.MIN_VALUE;
            for (int i = 0; i < n; i++) {
                floor = Math.min(floor, spans[i * 2]);
                ceil = Math.max(ceil, spans[i * 2 + 1]);
            }
            // This guards a column with no spans, where floor would stay at its sentinel value.
            if (floor == Integer.MAX_VALUE) return 0;
            int opened = 0;
            // The shaft starts one block below the clamped roof, so it joins the hall, and climbs
            // to the ground block. It stops at the first block it may not remove.
            for (int y = Math.min(ceil, ground - 9) - 1; y <= ground; y++) {
                BlockState s = a.get(x, y, z);
                if (s.isAir()) continue;
                // leaves on the way up are cut through as well
                if (s.getFluidState().isEmpty() && (carvable.test(s) || s.is(BlockTags.LEAVES))) {
                    a.carve(x, y, z);
                    opened++;
                } else break;
            }
            // a pool under the shaft, away from its rim
            if (d < r * wob - 1.2)
                for (int y = floor - 3; y < floor; y++)
                    a.set(x, y, z, Blocks.WATER.defaultBlockState());
            // vines down one quarter of the rim, picked by the hall's salt
            double side = ((h.salt() >>> 7) & 3) * (Math.PI / 2), ang = Math.atan2(dz, dx) - side;
            // This step wraps the angle into the range -π to π, so the ±π/4 test picks one quarter
            // without a seam.
            ang = Math.atan2(Math.sin(ang), Math.cos(ang));
            if (Math.abs(ang) < Math.PI / 4 && d >= r * wob - 1.5) {
                Direction out = Math.abs(dx) > Math.abs(dz) ? (dx > 0 ? Direction.EAST : Direction.WEST)
                        : (dz > 0 ? Direction.SOUTH : Direction.NORTH);
                int wx = x + out.getStepX(), wz = z + out.getStepZ();
                // Vines need their wall block inside the window, so any read the vines make stays
                // within the carved area.
                if (wx >= x0 && wx < x0 + size && wz >= z0 && wz < z0 + size) {
                    BlockState vine = Blocks.VINE.defaultBlockState()
                            .setValue(VineBlock.getPropertyForFace(out), true);
                    for (int y = ground; y >= floor + 1; y--) {
                        if (a.get(x, y, z).isAir() && a.get(wx, y, wz).isSolid())
                            a.set(x, y, z, vine);
                    }
                }
            }
            return opened;
        }
        return 0;
    }

    /** Surface mouths: four blocks high in the middle, three at the rim. */
    public static int mouths(int x0, int z0, int size, List<JungleHalls.Mouth> mouths, Access a,
                              Predicate<BlockState> carvable) {
        if (mouths.isEmpty()) return 0;
        int carved = 0;
        double[] dist = new double[1];
        for (int x = x0; x < x0 + size; x++) {
            for (int z = z0; z < z0 + size; z++) {
                int ground = a.ground(x, z);
                boolean wet = a.surface(x, z) != ground;
                for (JungleHalls.Mouth m : mouths) {
                    int floor = JungleHalls.mouthFloor(m, x + 0.5, z + 0.5, dist);
                    if (floor == Integer.MIN_VALUE) continue;
                    // The middle of the mouth is four blocks high. Within one block of the rim it
                    // is three blocks high.
                    int top = floor + (dist[0] < m.r() - 1.0 ? 4 : 3);
                    // under water, keep six blocks below the ground
                    if (wet) top = Math.min(top, ground - 6);
                    for (int y = floor; y <= Math.min(top, ground); y++) {
                        BlockState s = a.get(x, y, z);
                        if (s.isAir() || !s.getFluidState().isEmpty() || !carvable.test(s)) continue;
                        if (a.fluidNear(y) && wetNeighbour(a, x, y, z, x0, z0, size)) continue;
                        a.carve(x, y, z);
                        carved++;
                    }
                }
            }
        }
        return carved;
    }

    /** A hall's chimneys: round shafts rising from the roof that stop short of the surface. */
    private static int chimney(Access a, int x, int z, int x0, int z0, int size,
                                List<JungleHalls.Hall> halls, JungleHalls.Layout layout,
                                int[] spans, int n, int ground, Predicate<BlockState> carvable) {
        for (JungleHalls.Hall h : halls) {
            for (JungleHalls.Chimney c : JungleHalls.chimneys(layout, h)) {
                double dx = x + 0.5 - c.x(), dz = z + 0.5 - c.z();
                double d = Math.hypot(dx, dz);
                if (d >= c.r()) continue;
                int floor = Integer.MAX_VALUE, ceil = Integer.MIN_VALUE;
                for (int i = 0; i < n; i++) {
                    floor = Math.min(floor, spans[i * 2]);
                    ceil = Math.max(ceil, spans[i * 2 + 1]);
                }
                if (floor == Integer.MAX_VALUE) return 0;
                // The chimney stops three blocks below the roof clearance, which is twelve blocks
                // under ground, so it never breaks the surface.
                int top = ground - 9 - 3;
                int opened = 0;
                for (int y = Math.min(ceil, ground - 9) - 1; y <= top; y++) {
                    BlockState s = a.get(x, y, z);
                    if (s.isAir()) continue;
                    // Hitting fluid, uncarvable rock or a wet neighbour ends the shaft, and top
                    // drops to the last clear block. The vines then start from the real top.
                    if (!s.getFluidState().isEmpty() || !carvable.test(s)) {
                        top = y - 1;
                        break;
                    }
                    if (a.fluidNear(y) && wetNeighbour(a, x, y, z, x0, z0, size)) {
                        top = y - 1;
                        break;
                    }
                    a.carve(x, y, z);
                    opened++;
                }
                // The pool needs a 0.8-block margin here, tighter than the skylight's margin.
                if (d < c.r() - 0.8)
                    for (int y = floor - 3; y < floor; y++)
                        a.set(x, y, z, Blocks.WATER.defaultBlockState());
                // vines on the shaft wall facing away from the hall
                double ox = c.x() - h.x(), oz = c.z() - h.z();
                Direction out = Math.abs(ox) > Math.abs(oz) ? (ox > 0 ? Direction.EAST : Direction.WEST)
                        : (oz > 0 ? Direction.SOUTH : Direction.NORTH);
                // Vines only go on the rim cells lying well out along the direction away from the
                // hall, more than 0.6 of the radius from the centre.
                boolean edge = d >= c.r() - 1.3
                        && dx * out.getStepX() + dz * out.getStepZ() > c.r() * 0.6;
                int wx = x + out.getStepX(), wz = z + out.getStepZ();
                if (edge && wx >= x0 && wx < x0 + size && wz >= z0 && wz < z0 + size) {
                    BlockState vine = Blocks.VINE.defaultBlockState()
                            .setValue(VineBlock.getPropertyForFace(out), true);
                    boolean hung = false;
                    for (int y = top; y >= floor + 1; y--) {
                        if (!a.get(x, y, z).isAir()) {
                            // A vine that has started hanging stops at the first solid block below
                            // it. The method then returns straight away, and later chimneys do not
                            // run for this column.
                            if (hung) return opened;
                        } else if (hung || a.get(wx, y, wz).isSolid()) {
                            // once started, the vine keeps hanging down through the air
                            a.set(x, y, z, vine);
                            hung = true;
                        }
                    }
                }
                // As with skylights, only the first chimney covering the column is carved.
                return opened;
            }
        }
        return 0;
    }

    /**
     * These are the six face neighbours, given as (dx, dy, dz).
     */
    private static final int[][] NEIGHBOURS = {{1, 0, 0}, {-1, 0, 0}, {0, 0, 1}, {0, 0, -1}, {0, 1, 0}, {0, -1, 0}};

    /** True when a face-neighbour of (x, y, z) inside the window holds fluid. */
    private static boolean wetNeighbour(Access a, int x, int y, int z, int x0, int z0, int size) {
        for (int[] d : NEIGHBOURS) {
            int nx = x + d[0], nz = z + d[2];
            // Neighbours outside the window are skipped, so water just across the chunk border is
            // not detected here. Only the vertical neighbours and neighbours inside the window are
            // checked.
            if (nx < x0 || nx >= x0 + size || nz < z0 || nz >= z0 + size) continue;
            if (!a.get(nx, y + d[1], nz).getFluidState().isEmpty()) return true;
        }
        return false;
    }
}
