package com.weltatix.primitivecraft.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A low block that lies on any floor whose top face is sturdy, and goes at once when that floor
 * does.
 */
public abstract class SturdyFloorBlock extends Block {

    protected SturdyFloorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        // Any block whose top face is sturdy holds it, not only full blocks. canSurvive is also
        // checked when the block is placed.
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    /**
     * Turning to air here removes the block in the same neighbour update that removed its floor.
     */
    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        // Only the floor holds the block, so only a change below can remove it.
        return direction == Direction.DOWN && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbourState, random);
    }
}
