/*
 * Helpers that tree code uses to draw face-connected lines of blocks. line walks from one point to
 * another and hands each cell to place. place checks the spot, sets the block through the caller's
 * setter, orients pillar blocks along one axis and, for pipe blocks, joins the new block to its
 * neighbours and updates neighbouring pipes to connect back. clampReach bounds an offset to plus
 * or minus MAX_REACH.
 */
package com.weltatix.primitivecraft.world.r10.core.tree;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.TreeFeature;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

/**
 * Geometry helpers for tree placement: drawing block lines and placing pipe-shaped logs joined
 * to their neighbours.
 */
public final class TreeKit {

    /** Bound applied by {@link #clampReach(int)}. */
    public static final int MAX_REACH = 12;

    /**
     * Draws a line of {@code provider} blocks from {@code a} to {@code b}. Steps that change more than
     * one coordinate get extra blocks so consecutive cells stay face-adjacent. Returns the last
     * successfully placed position, or {@code a} if none was placed.
     */
    public static BlockPos line(WorldGenLevel level, BiConsumer<BlockPos, BlockState> setter, RandomSource random,
                                TreeConfiguration config, BlockPos a, BlockPos b, BlockStateProvider provider) {
        int dx = b.getX() - a.getX();
        int dy = b.getY() - a.getY();
        int dz = b.getZ() - a.getZ();
        // steps is the largest per-axis distance, so the dominant coordinate moves exactly one
        // block per step.
        int steps = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
        // Every block on the line gets the axis of the dominant direction, with Y winning ties.
        // For example, going from the origin to (2,4,1) gives steps 4 and axis Y.
        Direction.Axis axis = Math.abs(dy) >= Math.abs(dx) && Math.abs(dy) >= Math.abs(dz) ? Direction.Axis.Y
                : Math.abs(dx) >= Math.abs(dz) ? Direction.Axis.X : Direction.Axis.Z;
        BlockPos last = a;
        BlockPos prev = null;
        for (int i = 0; i <= steps; i++) {
            double t = steps == 0 ? 0 : i / (double) steps;
            // Each cell is the rounded linear interpolation. Continuing the example, i=1 gives
            // t=0.25 and the cell (1,1,0).
            BlockPos p = new BlockPos(a.getX() + (int) Math.round(dx * t),
                    a.getY() + (int) Math.round(dy * t),
                    a.getZ() + (int) Math.round(dz * t));
            if (prev != null) {
                BlockPos q = prev;
                // When the height changes and the column also moves, a bridge cell at the old
                // column and the new height is set first. In the example this is (0,1,0), between
                // (0,0,0) and (1,1,0).
                if (q.getY() != p.getY() && !(q.getX() == p.getX() && q.getZ() == p.getZ())) {
                    q = new BlockPos(q.getX(), p.getY(), q.getZ());
                    place(level, setter, random, config, q, provider, axis);
                }
                // If X and Z still both differ, a second bridge moves X first, so every
                // consecutive pair of cells shares a face.
                if (q.getX() != p.getX() && q.getZ() != p.getZ()) {
                    q = new BlockPos(p.getX(), q.getY(), q.getZ());
                    place(level, setter, random, config, q, provider, axis);
                }
            }
            // Bridge cells never update last, so the returned position is always a cell on the
            // interpolated line.
            if (!p.equals(prev) && place(level, setter, random, config, p, provider, axis)) {
                last = p;
            }
            prev = p;
        }
        return last;
    }

    /**
     * Places one block from provider at pos and reports whether it did. Spots that already hold a
     * log also count as valid, so lines can pass through other logs. Pillar states get the given
     * axis, and pipe states are joined to their surroundings before being handed to setter.
     */
    public static boolean place(WorldGenLevel level, BiConsumer<BlockPos, BlockState> setter, RandomSource random,
                                TreeConfiguration config, BlockPos pos, BlockStateProvider provider, Direction.Axis axis) {
        if (!TreeFeature.validTreePos(level, pos) && !level.isStateAtPosition(pos, state -> state.is(BlockTags.LOGS))) {
            return false;
        }
        BlockState state = provider.getState(level, random, pos);
        if (state.hasProperty(RotatedPillarBlock.AXIS)) {
            state = state.setValue(RotatedPillarBlock.AXIS, axis);
        }
        if (state.getBlock() instanceof PipeBlock) {
            state = joined(level, pos, state);
        }
        setter.accept(pos, state);
        if (state.getBlock() instanceof PipeBlock) {
            // keep already-placed neighbours visually joined to the newcomer
            for (Direction d : Direction.values()) {
                BlockPos n = pos.relative(d);
                // Only pipe neighbours are updated. Logs have no connection properties, so only
                // the new block points toward them.
                if (level.isStateAtPosition(n, s -> s.getBlock() instanceof PipeBlock)) {
                    BlockState[] holder = new BlockState[1];
                    // The neighbour's state is captured by a predicate that stores it in holder
                    // and returns true.
                    level.isStateAtPosition(n, s -> { holder[0] = s; return true; });
                    setter.accept(n, holder[0].setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(d.getOpposite()), true));
                }
            }
        }
        return true;
    }

    /** Sets the pipe connection properties toward face-adjacent pipe blocks or logs. */
    public static BlockState joined(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Each of the six faces is set true toward a pipe block or log and false otherwise, which
        // replaces whatever connections the provider's state had.
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            boolean wood = level.isStateAtPosition(n,
                    s -> s.getBlock() instanceof PipeBlock || s.is(BlockTags.LOGS));
            state = state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(d), wood);
        }
        return state;
    }

    /**
     * Clamps v into the range from -MAX_REACH to MAX_REACH. For example, 20 becomes 12 and -15
     * becomes -12.
     */
    public static int clampReach(int v) {
        return Math.max(-MAX_REACH, Math.min(MAX_REACH, v));
    }

    private TreeKit() {}
}
