package com.weltatix.primitivecraft.world.r10.core;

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
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * A branch: a limb of wood thinner than a log, joined on each face to the branches and logs next
 * to it, as a chorus plant is to its own. Trees grow them through {@code TreeKit}, which also
 * treats any {@link PipeBlock} as wood to join; player-placed branches join the same way.
 */
public class BranchBlock extends PipeBlock {

    public static final MapCodec<BranchBlock> CODEC = simpleCodec(BranchBlock::new);

    /** The limb is 8 pixels thick, half a log. */
    public static final float THICKNESS = 8.0F;

    public BranchBlock(BlockBehaviour.Properties properties) {
        // THICKNESS is handed to PipeBlock, which builds the limb's shapes from it.
        super(THICKNESS, properties);
        // All faces start unjoined; placement and neighbour updates set them.
        registerDefaultState(stateDefinition.any()
                .setValue(NORTH, false).setValue(EAST, false).setValue(SOUTH, false)
                .setValue(WEST, false).setValue(UP, false).setValue(DOWN, false));
    }

    @Override
    protected MapCodec<? extends BranchBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All six face properties must be declared here, or setting them on a state throws.
        builder.add(NORTH, EAST, SOUTH, WEST, UP, DOWN);
    }

    /** Whether a branch joins toward this neighbour: another pipe-shaped limb or any log. */
    private static boolean joins(BlockState neighbour) {
        // Any PipeBlock counts, so branches join chorus plants as well as other branches.
        return neighbour.getBlock() instanceof PipeBlock || neighbour.is(BlockTags.LOGS);
    }

    /**
     * The state with every face set toward the branches and logs around {@code pos}, as
     * {@code TreeKit.joined} sets them. The position may be a mutable one; it is only read.
     */
    public static BlockState connected(BlockGetter level, BlockPos pos, BlockState state) {
        // Anything that is not a pipe block has no faces to set and comes back unchanged.
        if (!(state.getBlock() instanceof PipeBlock)) return state;
        BlockPos.MutableBlockPos n = new BlockPos.MutableBlockPos();
        // All six faces are set, each from its own neighbour.
        for (Direction d : Direction.values()) {
            n.setWithOffset(pos, d);
            state = state.setValue(PROPERTY_BY_DIRECTION.get(d), joins(level.getBlockState(n)));
        }
        return state;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Neighbours are read once here; later changes reach the block through updateShape.
        return connected(context.getLevel(), context.getClickedPos(), defaultBlockState());
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState,
                                     RandomSource random) {
        // Only the face toward the changed neighbour can change.
        return state.setValue(PROPERTY_BY_DIRECTION.get(direction), joins(neighborState));
    }
}
