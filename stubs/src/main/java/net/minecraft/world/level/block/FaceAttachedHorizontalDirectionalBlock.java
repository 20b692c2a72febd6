// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** A block on a floor, wall or ceiling, facing a horizontal direction. */
public abstract class FaceAttachedHorizontalDirectionalBlock extends HorizontalDirectionalBlock {
    public static final EnumProperty<AttachFace> FACE = BlockStateProperties.ATTACH_FACE;

    protected FaceAttachedHorizontalDirectionalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected abstract MapCodec<? extends FaceAttachedHorizontalDirectionalBlock> codec();

    /** The side of the block it hangs from: up for the floor, down for the ceiling, its facing for a wall. */
    protected static Direction getConnectedDirection(BlockState state) {
        return switch (state.getValue(FACE)) {
            case CEILING -> Direction.DOWN;
            case FLOOR -> Direction.UP;
            case WALL -> state.getValue(FACING);
        };
    }

    /** Whether the neighbour in that direction offers a sturdy face to hang on. */
    public static boolean canAttach(LevelReader level, BlockPos pos, Direction direction) {
        BlockPos n = pos.relative(direction);
        return level.getBlockState(n).isFaceSturdy(level, n, direction.getOpposite());
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return canAttach(level, pos, getConnectedDirection(state).getOpposite());
    }

    /** Attached to the clicked face if it can hang there, else to the floor, the ceiling or a wall that holds it. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        LevelReader level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Direction clicked = context.getClickedFace();
        java.util.List<Direction> order = new java.util.ArrayList<>();
        order.add(clicked.getOpposite());
        // After the clicked side, directions follow Direction's fixed order here, not the player's
        // nearest looking directions as in the real class.
        for (Direction d : Direction.values()) if (!order.contains(d)) order.add(d);
        for (Direction toward : order) {
            BlockState state = toward.getAxis() == Direction.Axis.Y
                    ? defaultBlockState().setValue(FACE, toward == Direction.UP ? AttachFace.CEILING : AttachFace.FLOOR)
                            .setValue(FACING, context.getHorizontalDirection())
                    : defaultBlockState().setValue(FACE, AttachFace.WALL).setValue(FACING, toward.getOpposite());
            if (state.canSurvive(level, pos)) return state;
        }
        return null;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return getConnectedDirection(state).getOpposite() == direction && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, level, ticks, pos, direction, neighborPos, neighborState, random);
    }
}
