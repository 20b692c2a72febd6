/*
 * Decorates a cave ceiling with roots, and holds the open, solid, gap and floor or ceiling search
 * helpers that the other flora features call. place needs open air directly under a solid block.
 * It measures the drop to the floor once and uses it to decide whether a great root column fits,
 * how far the column runs and where foxfire is tried. Each strand takes its own floor measurement.
 */
package com.weltatix.primitivecraft.world.flora;

import com.weltatix.primitivecraft.block.PolyporeBlock;
import com.weltatix.primitivecraft.block.RootStrandBlock;
import com.weltatix.primitivecraft.registry.ModFlora;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Roots under a cave ceiling: often a great root running down to the floor,
 * root strands hanging from the ceiling and foxfire on the floor below.
 */
public class RootTangleFeature extends Feature<NoneFeatureConfiguration> {

    public static final int MAX_GAP = 22;

    public RootTangleFeature(final Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /**
     * Open means air with no fluid; liquids and every other block are not open.
     */
    static boolean open(final WorldGenLevel level, final BlockPos pos) {
        final BlockState state = level.getBlockState(pos);
        return state.isAir() && level.getFluidState(pos).isEmpty();
    }

    /**
     * A cell can be neither open nor solid, such as water.
     */
    static boolean solid(final WorldGenLevel level, final BlockPos pos) {
        final BlockState state = level.getBlockState(pos);
        return !state.isAir() && level.getFluidState(pos).isEmpty() && state.isSolidRender();
    }

    /** Distance to the first non-open block below, -1 if there is none within max or it isn't solid. */
    static int gapBelow(final WorldGenLevel level, final BlockPos top, final int max) {
        final BlockPos.MutableBlockPos pos = top.mutable();
        for (int i = 0; i <= max; i++) {
            if (!open(level, pos)) {
                return solid(level, pos) ? i : -1;
            }
            pos.move(Direction.DOWN);
        }
        return -1;
    }

    @Override
    public boolean place(final FeaturePlaceContext<NoneFeatureConfiguration> context) {
        final WorldGenLevel level = context.level();
        final RandomSource random = context.random();
        final BlockPos origin = context.origin();

        if (!open(level, origin) || !solid(level, origin.above())) {
            return false;
        }

        final int gap = gapBelow(level, origin, MAX_GAP);
        // Two thirds of sites with a drop of at least 3 get a column; -1 never qualifies.
        final boolean column = gap >= 3 && random.nextInt(3) != 0;
        if (column) {
            greatRoot(level, random, origin, gap);
        }

        // 6 to 14 strands, each within four blocks sideways. ceilingNear may return null, and
        // hangStrand then places nothing.
        int strands = 6 + random.nextInt(9);
        for (int i = 0; i < strands; i++) {
            final BlockPos at = origin.offset(random.nextInt(9) - 4, 0, random.nextInt(9) - 4);
            hangStrand(level, random, ceilingNear(level, at), 2 + random.nextInt(8));
        }

        // The origin is open, so gap is at least 1 unless it is -1. This test therefore only skips
        // sites with no solid floor. floor is the lowest open cell.
        if (gap > 0) {
            final BlockPos floor = origin.below(gap - 1);
            for (int i = 0; i < 3 + random.nextInt(4); i++) {
                BlockPos at = floor.offset(random.nextInt(7) - 3, 0, random.nextInt(7) - 3);
                at = floorNear(level, at);
                if (at != null && ModFlora.FOXFIRE.get().defaultBlockState().canSurvive(level, at)) {
                    level.setBlock(at, ModFlora.FOXFIRE.get().defaultBlockState(), 2);
                }
            }
        }
        return true;
    }

    /**
     * Flares sideways roots into the ceiling rock, then places at most gap vertical pieces,
     * stopping at the first cell that is not open.
     */
    private void greatRoot(final WorldGenLevel level, final RandomSource random,
            final BlockPos top, final int gap) {
        final BlockState vertical = ModFlora.GREAT_ROOT.get().defaultBlockState();
        final BlockPos.MutableBlockPos p = top.mutable();
        flare(level, random, top.above(), 2 + random.nextInt(3));

        int sinceTurn = 0;
        for (int i = 0; i < gap && open(level, p); i++) {
            level.setBlock(p, vertical, 2);
            if (random.nextInt(5) == 0) {
                final Direction side = Direction.Plane.HORIZONTAL.getRandomDirection(random);
                final BlockPos shelf = p.relative(side);
                if (open(level, shelf) && PolyporeBlock.canGrowAgainst(level, shelf, side.getOpposite())) {
                    level.setBlock(shelf, ModFlora.POLYPORE.get().defaultBlockState()
                            .setValue(PolyporeBlock.FACING, side.getOpposite()), 2);
                }
            }
            sinceTurn++;
            // A turn needs three straight pieces since the last turn and is never made in the last
            // two rows. The sideways piece lies along the turn's axis and the column continues
            // down from it. i still counts every row, so a turned column also stops after gap
            // rows.
            if (sinceTurn >= 3 && i < gap - 2 && random.nextInt(3) == 0) {
                final Direction side = Direction.Plane.HORIZONTAL.getRandomDirection(random);
                final BlockPos step = p.relative(side);
                if (open(level, step) && open(level, step.below())) {
                    level.setBlock(step, vertical.setValue(RotatedPillarBlock.AXIS, side.getAxis()), 2);
                    p.set(step);
                    sinceTurn = 0;
                }
            }
            p.move(Direction.DOWN);
        }
        // p has moved one past the last piece, so this flare sits around the floor block or the
        // block that stopped the column.
        flare(level, random, p.immutable(), 2 + random.nextInt(3));
    }

    private void flare(final WorldGenLevel level, final RandomSource random,
            final BlockPos rock, final int count) {
        // Sides may repeat; each piece goes into the first open cell of the neighbour, the one
        // above it or the one below it.
        for (int i = 0; i < count; i++) {
            final Direction side = Direction.Plane.HORIZONTAL.getRandomDirection(random);
            final BlockPos at = rock.relative(side);
            final BlockPos inAir = open(level, at) ? at
                    : open(level, at.above()) ? at.above() : open(level, at.below()) ? at.below() : null;
            if (inAir != null) {
                level.setBlock(inAir, ModFlora.GREAT_ROOT.get().defaultBlockState()
                        .setValue(RotatedPillarBlock.AXIS, side.getAxis()), 2);
            }
        }
    }

    /**
     * Tries offsets 0, +1, -1, +2, -2 and so on up to 4 and returns the first open cell under a
     * solid block, or null if none is found.
     */
    static BlockPos ceilingNear(final WorldGenLevel level, final BlockPos at) {
        for (int dy = 0; dy <= 4; dy++) {
            for (final int sign : new int[] {1, -1}) {
                final BlockPos p = at.above(dy * sign);
                if (open(level, p) && solid(level, p.above())) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Same search order as ceilingNear, but the cell must stand on a solid block.
     */
    static BlockPos floorNear(final WorldGenLevel level, final BlockPos at) {
        for (int dy = 0; dy <= 4; dy++) {
            for (final int sign : new int[] {1, -1}) {
                final BlockPos p = at.above(dy * sign);
                if (open(level, p) && solid(level, p.below())) {
                    return p;
                }
            }
        }
        return null;
    }

    /** Hang a strand from a ceiling anchor, stopping two above any floor beneath. */
    static int hangStrand(final WorldGenLevel level, final RandomSource random,
            final BlockPos top, final int length) {
        if (top == null) {
            return 0;
        }
        final int gap = gapBelow(level, top, 32);
        // Worked example: gap 5 allows 3 pieces, leaving two open cells above the floor. gap 1
        // makes n negative, so nothing is placed and 0 is returned. A negative gap uses the full
        // length.
        int n = gap < 0 ? length : Math.min(length, gap - 2);
        // A strand never replaces anything that is not open, such as water or a non-solid block.
        for (int i = 0; i < n; i++) {
            if (!open(level, top.below(i))) {
                n = i;
                break;
            }
        }
        final BlockState strand = ModFlora.ROOT_STRAND.get().defaultBlockState();
        for (int i = 0; i < n; i++) {
            level.setBlock(top.below(i), strand.setValue(RootStrandBlock.TIP, i == n - 1), 2);
        }
        return Math.max(n, 0);
    }
}
