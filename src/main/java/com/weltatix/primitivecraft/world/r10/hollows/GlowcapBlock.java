/*
 * A small glowing mushroom that can be fixed to a floor, a ceiling or any of four walls, and that
 * can hold water. The parent class works out FACE and FACING from the clicked face and drops the
 * block when its support is gone. This class adds WATERLOGGED, picks a hit shape for each
 * attachment, and offers attachedTo so worldgen code can build the right state without a placement
 * context.
 */
package com.weltatix.primitivecraft.world.r10.hollows;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FaceAttachedHorizontalDirectionalBlock;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Glowcap: a small glowing mushroom that attaches to a floor, wall or ceiling and can be
 * waterlogged. {@code FaceAttachedHorizontalDirectionalBlock} supplies the attachment and
 * facing; this adds a shape per face.
 */
public class GlowcapBlock extends FaceAttachedHorizontalDirectionalBlock implements SimpleWaterloggedBlock {

    /**
     * Built from the constructor, so a decoded block is made the same way as a registered one.
     */
    public static final MapCodec<GlowcapBlock> CODEC = simpleCodec(GlowcapBlock::new);

    /** Light level the cap gives off. */
    public static final int LIGHT = 12;

    // Floor and ceiling: a 12-wide body resting on the supporting face. Wall shapes stand
    // against the supporting wall.
    private static final VoxelShape FLOOR = Block.column(12, 0, 7);
    /**
     * Same 12-wide footprint as the floor shape, but hanging from the top: y 9 to 16.
     */
    private static final VoxelShape CEILING = Block.column(12, 9, 16);
    /**
     * For a WALL state with FACING north, the support is the block to the south, so the body fills
     * z 9 to 16 against that face. The other three wall boxes mirror this.
     */
    private static final VoxelShape NORTH = Block.box(2, 3, 9, 14, 13, 16);
    private static final VoxelShape SOUTH = Block.box(2, 3, 0, 14, 13, 7);
    private static final VoxelShape WEST = Block.box(9, 3, 2, 16, 13, 14);
    private static final VoxelShape EAST = Block.box(0, 3, 2, 7, 13, 14);

    public GlowcapBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Gives a floor cap facing north with no water as the default. The properties come from
        // createBlockStateDefinition, which Block runs during construction.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(FACE, AttachFace.FLOOR)
                .setValue(BlockStateProperties.WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends FaceAttachedHorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties are declared here, and both the default state and every state
        // lookup need each of them.
        builder.add(FACING, FACE, BlockStateProperties.WATERLOGGED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Floor and ceiling shapes ignore FACING. Only wall caps pick a box by direction.
        return switch (state.getValue(FACE)) {
            case FLOOR -> FLOOR;
            case CEILING -> CEILING;
            case WALL -> switch (state.getValue(FACING)) {
                case SOUTH -> SOUTH;
                case WEST -> WEST;
                case EAST -> EAST;
                // FACING holds only horizontal values, so this branch is reached only by NORTH.
                default -> NORTH;
            };
        };
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction direction, BlockPos neighborPos,
                                     BlockState neighborState, RandomSource random) {
        if (state.getValue(BlockStateProperties.WATERLOGGED)) {
            // A waterlogged cap schedules a water tick so the water keeps flowing.
            ticks.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        // The parent checks whether the supporting block is still there and returns air if it is
        // not.
        return super.updateShape(state, level, ticks, pos, direction, neighborPos, neighborState, random);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState base = super.getStateForPlacement(context);
        if (base == null) return null;
        // Only source water makes the cap waterlogged. Flowing water is a different fluid type and
        // gives false.
        return base.setValue(BlockStateProperties.WATERLOGGED,
                context.getLevel().getFluidState(context.getClickedPos()).is(Fluids.WATER));
    }

    /**
     * The state attached to the neighbour in direction {@code toSupport}.
     */
    public BlockState attachedTo(Direction toSupport) {
        // Floor and ceiling states keep the default FACING (north), which does not change their
        // shape.
        BlockState base = defaultBlockState();
        if (toSupport == Direction.DOWN) return base.setValue(FACE, AttachFace.FLOOR);
        if (toSupport == Direction.UP) return base.setValue(FACE, AttachFace.CEILING);
        // FACING points away from the support. For example, attachedTo(EAST) gives WALL facing
        // WEST, whose box fills x 9 to 16 against the eastern block.
        return base.setValue(FACE, AttachFace.WALL).setValue(FACING, toSupport.getOpposite());
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // The source is reported as still, so a waterlogged cap acts like a water block.
        return state.getValue(BlockStateProperties.WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }
}
