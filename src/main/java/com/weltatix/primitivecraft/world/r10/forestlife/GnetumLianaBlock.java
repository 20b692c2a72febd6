/*
 * Defines a hanging block that drops the parent VineBlock's growth and grows only downward, up to
 * a fixed length. On a random tick, only a segment with air below it can grow, and it adds one
 * segment underneath that copies its horizontal faces. Growth stops once the count from that
 * segment upward reaches MAX_HANG, and the static hangLength does that count.
 */
package com.weltatix.primitivecraft.world.r10.forestlife;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;

public class GnetumLianaBlock extends VineBlock {

    /**
     * The codec is typed as MapCodec<VineBlock> so that codec() can override VineBlock's method
     * with the same return type.
     */
    public static final MapCodec<VineBlock> CODEC = simpleCodec(GnetumLianaBlock::new);

    /** The most segments a liana grows to. */
    public static final int MAX_HANG = 5;

    public GnetumLianaBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<VineBlock> codec() {
        return CODEC;
    }

    /**
     * The liana segments from here upward — including this one.
     * Counts at most {@link #MAX_HANG} + 1.
     */
    public static int hangLength(BlockGetter level, BlockPos pos) {
        // Counting from the bottom of a five-segment hang gives 5. The n <= MAX_HANG bound stops
        // the loop after at most 6 segments, so any taller column also returns 6.
        BlockPos.MutableBlockPos p = pos.mutable();
        int n = 0;
        while (n <= MAX_HANG && level.getBlockState(p).getBlock() instanceof GnetumLianaBlock) {
            n++;
            p.move(Direction.UP);
        }
        return n;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Growth needs the SPREAD_VINES game rule on and then a 1-in-4 roll. super.randomTick is
        // never called, so the parent's sideways and upward spreading never happens here.
        if (!level.getGameRules().get(GameRules.SPREAD_VINES) || random.nextInt(4) != 0) {
            return;
        }
        BlockPos below = pos.below();
        // Only a segment with air below it may grow, which in a column is the lowest one. A
        // segment on the world's bottom row has no room below it.
        if (pos.getY() <= level.getMinY() || !level.getBlockState(below).isAir()) {
            return;
        }
        // A liana grows down and only down, and never past MAX_HANG segments.
        if (hangLength(level, pos) >= MAX_HANG) {
            // For example, the lowest segment of a four-segment hang counts 4 and grows a fifth,
            // and that fifth counts 5 and stops here.
            return;
        }
        // The new segment takes only the parent's horizontal faces, with UP left at its default,
        // and a parent with none of those faces grows nothing.
        BlockState next = this.defaultBlockState();
        boolean attached = false;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (state.getValue(getPropertyForFace(d))) {
                next = next.setValue(getPropertyForFace(d), true);
                attached = true;
            }
        }
        if (attached) {
            // UPDATE_CLIENTS sends the change to clients without giving neighbours a block update.
            level.setBlock(below, next, Block.UPDATE_CLIENTS);
        }
    }
}
