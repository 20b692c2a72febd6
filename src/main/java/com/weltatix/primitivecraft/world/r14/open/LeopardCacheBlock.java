package com.weltatix.primitivecraft.world.r14.open;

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
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A leopard's cache: the remains of a kill draped over a branch up in a tree, which the
 * {@link Leopard} that hauled it there guards. It rests on wood, on leaves or on any sturdy top,
 * and drops away when that goes.
 */
public class LeopardCacheBlock extends Block {

    public static final MapCodec<LeopardCacheBlock> CODEC = simpleCodec(LeopardCacheBlock::new);

    /** A low heap, six pixels high. */
    private static final VoxelShape SHAPE = Block.column(14.0, 0.0, 6.0);

    public LeopardCacheBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends LeopardCacheBlock> codec() {
        return CODEC;
    }

    /** Whether a cache can rest on the block at {@code below}: a log, leaves, or a sturdy top. */
    public static boolean canRestOn(LevelReader level, BlockPos below) {
        BlockState s = level.getBlockState(below);
        return s.is(BlockTags.LOGS) || s.is(BlockTags.LEAVES) || s.isFaceSturdy(level, below, Direction.UP);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return canRestOn(level, pos.below());
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState,
                                     RandomSource random) {
        return direction == Direction.DOWN && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState() : state;
    }
}
