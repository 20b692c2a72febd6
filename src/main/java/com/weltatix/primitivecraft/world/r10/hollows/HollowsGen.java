package com.weltatix.primitivecraft.world.r10.hollows;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.block.PolyporeBlock;
import com.weltatix.primitivecraft.block.RootStrandBlock;
import com.weltatix.primitivecraft.registry.ModFlora;
import com.weltatix.primitivecraft.registry.ModWorld;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Shared rules of the hollows passes: what counts as open, what can carry which furnishing,
 * and a smooth noise so growths pool instead of speckling.
 */
public final class HollowsGen {

    private HollowsGen() {
    }

    // ----- timing (dev runs only: -Dprimitivecraft.captureRun=true) -----------------------------

    private static final boolean TIMING = Boolean.getBoolean("primitivecraft.captureRun");
    private static final ConcurrentHashMap<String, long[]> TIMES = new ConcurrentHashMap<>();

    /** Adds the time since {@code startNanos} to the timing of {@code what}, logged every 512
     *  chunks. A no-op outside dev runs. */
    public static void time(String what, long startNanos) {
        if (!TIMING) {
            return;
        }
        long[] t = TIMES.computeIfAbsent(what, k -> new long[2]);
        // The array per key is shared by generation threads, so the update is locked on it.
        synchronized (t) {
            t[0] += System.nanoTime() - startNanos;
            // The count goes up before the test, so the first log is at exactly 512 chunks.
            if (++t[1] % 512 == 0) {
                PrimitiveCraft.LOGGER.info("hollows timing: {} {} chunks, {} us per chunk", what, t[1], t[0] / t[1] / 1000);
            }
        }
    }

    /** The block update flags every furnishing is placed with. */
    public static final int FLAGS = 18;

    /** An empty block. */
    public static boolean open(WorldGenLevel level, BlockPos pos) {
        BlockState s = level.getBlockState(pos);
        // Waterlogged or fluid-filled air does not count as open.
        return s.isAir() && s.getFluidState().isEmpty();
    }

    /** A real surface to hang things from (solid render, not a fluid). */
    public static boolean solid(WorldGenLevel level, BlockPos pos) {
        BlockState s = level.getBlockState(pos);
        // Fluid blocks and non-full shapes are excluded, so only blocks with a solid render can
        // carry a hanging growth.
        return !s.isAir() && s.getFluidState().isEmpty() && s.isSolidRender();
    }

    /** A cave-shell block the coat may skin: the raw stone families and dirt a cave is cut from. */
    public static boolean coatable(BlockState state) {
        return state.is(Blocks.STONE)
                || state.is(Blocks.GRANITE)
                || state.is(Blocks.DIORITE)
                || state.is(Blocks.ANDESITE)
                || state.is(Blocks.TUFF)
                || state.is(Blocks.DEEPSLATE)
                || state.is(Blocks.DIRT)
                || state.is(Blocks.COARSE_DIRT);
    }

    /** A loose, non-blocking block without fluid that water would wash away; blocks that can
     *  hold a liquid, ladders and sugar cane are not. */
    public static boolean washable(BlockState state) {
        return !state.isAir() && state.getFluidState().isEmpty()
                && !state.blocksMotion()
                && !(state.getBlock() instanceof LiquidBlockContainer)
                && !state.is(Blocks.LADDER)
                && !state.is(Blocks.SUGAR_CANE);
    }

    /** Air blocks from {@code top} to the first solid below, within {@code max}; -1 if none or
     *  if the first non-open block is not solid. */
    public static int gapBelow(WorldGenLevel level, BlockPos top, int max) {
        BlockPos.MutableBlockPos p = top.mutable();
        for (int i = 0; i <= max; i++) {
            if (!open(level, p)) {
                // The first non-open block must be solid; stopping on water or a plant gives -1.
                return solid(level, p) ? i : -1;
            }
            p.move(Direction.DOWN);
        }
        return -1;
    }

    /** The nearest open block above or below {@code at} within {@code reach} (upward first) whose
     *  ceiling is solid. */
    @Nullable
    public static BlockPos ceilingNear(WorldGenLevel level, BlockPos at, int reach) {
        for (int dy = 0; dy <= reach; dy++) {
            // At dy = 0 both signs test the same block; upward is tried before downward at every
            // distance.
            for (int sign : new int[]{1, -1}) {
                BlockPos p = at.above(sign * dy);
                if (open(level, p) && solid(level, p.above())) {
                    return p;
                }
            }
        }
        return null;
    }

    /** The nearest open block below or above {@code at} within {@code reach} (downward first) whose
     *  floor is solid. */
    @Nullable
    public static BlockPos floorNear(WorldGenLevel level, BlockPos at, int reach) {
        for (int dy = 0; dy <= reach; dy++) {
            // Downward is tried before upward at every distance.
            for (int sign : new int[]{-1, 1}) {
                BlockPos p = at.above(sign * dy);
                if (open(level, p) && solid(level, p.below())) {
                    return p;
                }
            }
        }
        return null;
    }

    /** Whether fluid touches a side or the top of {@code p}. */
    public static boolean wetBeside(WorldGenLevel level, BlockPos p) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (!level.getFluidState(p.relative(d)).isEmpty()) {
                return true;
            }
        }
        return !level.getFluidState(p.above()).isEmpty();
    }

    // ----- great roots ---------------------------------------------------------------------------

    public static BlockState root(Direction.Axis axis) {
        return ModFlora.GREAT_ROOT.get().defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, axis);
    }

    public static boolean putRoot(WorldGenLevel level, BlockPos pos, Direction.Axis axis) {
        if (!open(level, pos)) {
            return false;
        }
        level.setBlock(pos, root(axis), FLAGS);
        return true;
    }

    // ----- root strands --------------------------------------------------------------------------

    /**
     * Hangs a root strand of up to {@code length} blocks downward from {@code top}. It stops two
     * blocks short of the first block below that is not open or has fluid beside it; with enough
     * free space it gets its full length.
     *
     * @return how many strand cells were placed
     */
    public static int hangStrand(WorldGenLevel level, BlockPos top, int length) {
        if (top == null || !open(level, top)) {
            return 0;
        }
        int free = 0;
        BlockPos.MutableBlockPos p = top.mutable();
        // Counts up to length + 2 free blocks; hitting that limit means the full length plus two
        // blocks of headroom fit.
        while (free < length + 2 && open(level, p) && !wetBeside(level, p)) {
            free++;
            p.move(Direction.DOWN);
        }
        boolean bottomless = free >= length + 2;
        // Shorter when something is below: two blocks of headroom stay free above it.
        int n = bottomless ? length : Math.min(length, free - 2);
        BlockState strand = ModFlora.ROOT_STRAND.get().defaultBlockState();
        for (int i = 0; i < n; i++) {
            // Only the lowest cell carries the tip state.
            level.setBlock(top.below(i), strand.setValue(RootStrandBlock.TIP, i == n - 1), FLAGS);
        }
        return Math.max(0, n);
    }

    // ----- polypores -----------------------------------------------------------------------------

    /** Sprouts a polypore on the {@code side} face of {@code wall}, facing away from it, if the
     *  cell there is open and the fungus can grow against the wall. */
    public static void polypore(WorldGenLevel level, BlockPos wall, Direction side) {
        BlockPos at = wall.relative(side); // the open cell beside the wall
        // The fungus faces away from the wall, the opposite of the side it was placed on.
        if (open(level, at) && PolyporeBlock.canGrowAgainst(level, at, side.getOpposite())) {
            level.setBlock(at, ModFlora.POLYPORE.get().defaultBlockState()
                    .setValue(PolyporeBlock.FACING, side.getOpposite()), FLAGS);
        }
    }

    // ----- foxfire -------------------------------------------------------------------------------

    /** Places foxfire at {@code air} if the cell is open, dry, not on gravel and the foxfire can
     *  survive there. */
    public static void foxfire(WorldGenLevel level, @Nullable BlockPos air) {
        if (air != null && open(level, air) && !wetBeside(level, air)
                && !level.getBlockState(air.below()).is(Blocks.GRAVEL)
                && ModFlora.FOXFIRE.get().defaultBlockState().canSurvive(level, air)) {
            level.setBlock(air, ModFlora.FOXFIRE.get().defaultBlockState(), FLAGS);
        }
    }

    // ----- bank plants ---------------------------------------------------------------------------

    /** Plants cottongrass or sedge at {@code air} if the cell is open, dry and the plant can
     *  survive there. */
    public static void bankPlant(WorldGenLevel level, BlockPos air, RandomSource random) {
        // One in three is cottongrass, the rest sedge.
        BlockState plant = random.nextInt(3) == 0
                ? ModWorld.COTTONGRASS.get().defaultBlockState()
                : ModWorld.SEDGE.get().defaultBlockState();
        if (open(level, air) && !wetBeside(level, air) && plant.canSurvive(level, air)) {
            level.setBlock(air, plant, FLAGS);
        }
    }

    // ----- noise ---------------------------------------------------------------------------------

    /** Smooth value noise in [0,1]: trilinear over a salted hash lattice, cell dimensions
     *  {@code cell}. Growths sampled this way pool into sheets rather than alternating per block. */
    public static float noise(int x, int y, int z, int cell, long salt) {
        float fx = (float) x / cell;
        float fy = (float) y / cell;
        float fz = (float) z / cell;
        int x0 = (int) Math.floor(fx);
        int y0 = (int) Math.floor(fy);
        int z0 = (int) Math.floor(fz);
        float tx = smooth(fx - x0);
        float ty = smooth(fy - y0);
        float tz = smooth(fz - z0);
        float v = 0;
        // The eight cube corners: bit 0 picks x, bit 1 y, bit 2 z, each weighted by its distance,
        // so the weights sum to 1 and the result stays in [0,1].
        for (int i = 0; i < 8; i++) {
            int dx = i & 1;
            int dy = (i >> 1) & 1;
            int dz = (i >> 2) & 1;
            float w = (dx == 1 ? tx : 1 - tx) * (dy == 1 ? ty : 1 - ty) * (dz == 1 ? tz : 1 - tz);
            v += w * hash(x0 + dx, y0 + dy, z0 + dz, salt);
        }
        return v;
    }

    private static float smooth(float t) {
        // The smoothstep curve has zero slope at 0 and 1, so values join without creases at cell
        // edges.
        return t * t * (3 - 2 * t);
    }

    private static float hash(int x, int y, int z, long salt) {
        long h = salt ^ ((long) x * 0x9E3779B97F4A7C15L) ^ ((long) y * -3335678366873096957L)
                ^ ((long) z * -4417276706812531889L);
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        // The low 16 bits scaled by 65535 give a value in [0,1].
        return (float) (h & 0xFFFFL) / 0xFFFF;
    }
}
