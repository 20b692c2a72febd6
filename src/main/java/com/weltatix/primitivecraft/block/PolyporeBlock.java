package com.weltatix.primitivecraft.block;

import com.weltatix.primitivecraft.registry.ModFlora;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Polypore — a bracket fungus, a shelf on the side of a trunk or a great root. {@link #FACING}
 * points back toward the wood it grows from; the shelf breaks off when that wood goes.
 */
public class PolyporeBlock extends HorizontalDirectionalBlock {
    /**
     * simpleCodec only carries Properties, so the block must keep a single-argument Properties
     * constructor.
     */
    public static final MapCodec<PolyporeBlock> CODEC = simpleCodec(PolyporeBlock::new);

    /** A shelf 12 wide, 4 thick and reaching 8 out from the wood, by the direction of the wood. */
    private static final VoxelShape NORTH = Block.box(2.0, 6.0, 0.0, 14.0, 10.0, 8.0);
    /**
     * Each shelf fills the half of the cell that touches its wood. For SOUTH the wood lies south,
     * so the box runs from z 8 to 16.
     */
    private static final VoxelShape SOUTH = Block.box(2.0, 6.0, 8.0, 14.0, 10.0, 16.0);
    private static final VoxelShape WEST = Block.box(0.0, 6.0, 2.0, 8.0, 10.0, 14.0);
    private static final VoxelShape EAST = Block.box(8.0, 6.0, 2.0, 16.0, 10.0, 14.0);

    public PolyporeBlock(Properties properties) {
        super(properties);
        // NORTH is only a default. Placement and canSurvive decide the real facing.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (state.getValue(FACING)) {
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            case EAST -> EAST;
            // FACING only holds horizontal values, so the default branch serves NORTH alone.
            default -> NORTH;
        };
    }

    /**
     * Whether a shelf at {@code at} can grow on the wood that lies toward {@code facing}: a log or
     * a great root, whose face toward the shelf is sturdy.
     */
    public static boolean canGrowAgainst(LevelReader level, BlockPos at, Direction facing) {
        BlockPos woodPos = at.relative(facing);
        BlockState wood = level.getBlockState(woodPos);
        // The face checked is the wood's side toward the shelf. A log sturdy on some other face
        // does not count.
        return (wood.is(BlockTags.LOGS) || wood.is(ModFlora.GREAT_ROOT.get()))
                && wood.isFaceSturdy(level, woodPos, facing.getOpposite());
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Wood on any side other than FACING does not hold the shelf.
        return canGrowAgainst(level, pos, state.getValue(FACING));
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        // Only a change on the wood's side can take the shelf's hold away; it then breaks off.
        return direction == state.getValue(FACING) && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbourState, random);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Prefer the wood the player clicked on, then any other wood around the cell.
        Direction clicked = context.getClickedFace().getOpposite();
        // Clicking a top or bottom face gives a vertical direction, which FACING cannot take, so
        // the scan below decides.
        if (clicked.getAxis().isHorizontal()) {
            BlockState state = this.defaultBlockState().setValue(FACING, clicked);
            if (state.canSurvive(context.getLevel(), context.getClickedPos())) {
                return state;
            }
        }
        // Sides are tried in the fixed order of Plane.HORIZONTAL. With several logs around the
        // cell, the first that holds wins.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockState state = this.defaultBlockState().setValue(FACING, side);
            if (state.canSurvive(context.getLevel(), context.getClickedPos())) {
                return state;
            }
        }
        // Returning null refuses the placement when no wood is beside the cell.
        return null;
    }
}
