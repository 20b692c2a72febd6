// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class MultifaceBlock extends Block implements SimpleWaterloggedBlock {
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public MultifaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(PipeBlock.NORTH, false).setValue(PipeBlock.EAST, false).setValue(PipeBlock.SOUTH, false).setValue(PipeBlock.WEST, false).setValue(PipeBlock.UP, false).setValue(PipeBlock.DOWN, false).setValue(WATERLOGGED, false));
    }

    public static final MapCodec<MultifaceBlock> CODEC = simpleCodec(MultifaceBlock::new);

    @Override
    protected MapCodec<? extends MultifaceBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PipeBlock.NORTH, PipeBlock.EAST, PipeBlock.SOUTH, PipeBlock.WEST, PipeBlock.UP, PipeBlock.DOWN, WATERLOGGED);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    protected static boolean hasFace(BlockState state, Direction direction) {
        BooleanProperty p = getFaceProperty(direction);
        return state.hasProperty(p) && state.getValue(p);
    }

    public static BooleanProperty getFaceProperty(Direction direction) {
        return PipeBlock.PROPERTY_BY_DIRECTION.get(direction);
    }

    /** Whether a face can cling to the neighbour in that direction (its facing side is sturdy). */
    public static boolean canAttachTo(BlockGetter level, Direction direction, BlockPos neighborPos, BlockState neighborState) {
        // This stub uses the sturdy-face test, whereas the game checks whether the neighbour's
        // support shape or collision shape fully covers the side facing this block.
        return neighborState.isFaceSturdy(level, neighborPos, direction.getOpposite());
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        boolean any = false;
        for (Direction d : Direction.values()) {
            if (!hasFace(state, d)) continue;
            any = true;
            BlockPos n = pos.relative(d);
            if (!canAttachTo(level, d, n, level.getBlockState(n))) return false;
        }
        return any;
    }

    /** Faces whose neighbour no longer holds them fall away; with none left the block is gone (water stays). */
    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, net.minecraft.world.level.ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        if (state.getValue(WATERLOGGED)) ticks.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        if (!hasFace(state, direction) || canAttachTo(level, direction, neighborPos, neighborState)) return state;
        BlockState result = state.setValue(getFaceProperty(direction), false);
        for (Direction d : Direction.values()) {
            if (hasFace(result, d)) return result;
        }
        return state.getValue(WATERLOGGED) ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    /** Placed on the face that was clicked (added to this block if it is already there). */
    @Override
    public BlockState getStateForPlacement(net.minecraft.world.item.context.BlockPlaceContext context) {
        LevelReader level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState here = level.getBlockState(pos);
        BlockState base = here.is(this) ? here : defaultBlockState().setValue(WATERLOGGED, here.getFluidState().is(net.minecraft.tags.FluidTags.WATER));
        // This stub tries only the clicked face, whereas the game tries each direction in the
        // order the placer is nearest to looking along and takes the first face that can attach.
        Direction face = context.getClickedFace().getOpposite();
        BlockPos n = pos.relative(face);
        if (hasFace(base, face) || !canAttachTo(level, face, n, level.getBlockState(n))) return null;
        return base.setValue(getFaceProperty(face), true);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape shape = Shapes.empty();
        for (Direction d : Direction.values()) {
            if (!state.getValue(getFaceProperty(d))) continue;
            VoxelShape face = switch (d) {
                case DOWN -> box(0, 0, 0, 16, 1, 16);
                case UP -> box(0, 15, 0, 16, 16, 16);
                case NORTH -> box(0, 0, 0, 16, 16, 1);
                case SOUTH -> box(0, 0, 15, 16, 16, 16);
                case WEST -> box(0, 0, 0, 1, 16, 16);
                case EAST -> box(15, 0, 0, 16, 16, 16);
            };
            shape = Shapes.or(shape, face);
        }
        return shape;
    }
}
