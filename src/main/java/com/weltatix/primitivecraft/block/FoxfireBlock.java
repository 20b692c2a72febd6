package com.weltatix.primitivecraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Foxfire — a patch of glowing fungus on the floor of the Root Hollows. It gives light and
 * glows in the dark (both set where it is registered), has no collision and breaks at once.
 */
public class FoxfireBlock extends Block {
    /**
     * simpleCodec only carries Properties, so the block must keep a single-argument Properties
     * constructor.
     */
    public static final MapCodec<FoxfireBlock> CODEC = simpleCodec(FoxfireBlock::new);

    /** A low patch, 14 wide and 3 tall, in pixel units. */
    private static final VoxelShape SHAPE = Block.column(14.0, 0.0, 3.0);

    public FoxfireBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /** The patch grows on any floor whose top face is sturdy. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        // Losing the floor breaks the patch at once.
        return direction == Direction.DOWN && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbourState, random);
    }
}
