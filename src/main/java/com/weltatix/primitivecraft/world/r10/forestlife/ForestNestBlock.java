package com.weltatix.primitivecraft.world.r10.forestlife;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A bird's nest of twigs, wedged in a fork of a tree's crown. It rests on a log, on leaves or on
 * any sturdy top, and falls when that support goes.
 */
public class ForestNestBlock extends Block {

    public static final MapCodec<ForestNestBlock> CODEC = simpleCodec(ForestNestBlock::new);

    /** A shallow bowl: a floor with a rim round it. */
    private static final VoxelShape SHAPE = Shapes.join(
            Block.column(12.0, 0.0, 5.0),
            Block.column(8.0, 2.0, 5.0),
            (a, b) -> a && !b);

    public ForestNestBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends ForestNestBlock> codec() {
        return CODEC;
    }

    /** Whether a nest can rest on the block at {@code below}: wood or leaves of a crown, or a sturdy top. */
    public static boolean canRestOn(LevelReader level, BlockPos below) {
        BlockState s = level.getBlockState(below);
        // The tag tests come first, so any log or leaves hold a nest whatever their top face is
        // like; other blocks need a sturdy top.
        return s.is(BlockTags.LOGS) || s.is(BlockTags.LEAVES) || s.isFaceSturdy(level, below, Direction.UP);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // One bowl shape serves every state and context.
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Only the block directly below is looked at.
        return canRestOn(level, pos.below());
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState,
                                     RandomSource random) {
        // Only a change below can remove the nest, which matches canSurvive looking only below.
        // Changes on other sides return the state as it was.
        return direction == Direction.DOWN && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState() : state;
    }
}
