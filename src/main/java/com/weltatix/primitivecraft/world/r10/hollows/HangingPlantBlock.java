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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A hanging cave plant, such as the liana: a column of body cells hung from a roof, or from
 * another cell of the same plant, ending in a {@link #TIP}. Climbable through the block tag, like
 * cave vines.
 */
public class HangingPlantBlock extends Block {

    /**
     * simpleCodec only carries Properties, so the block must keep a single-argument Properties
     * constructor.
     */
    public static final MapCodec<HangingPlantBlock> CODEC = simpleCodec(HangingPlantBlock::new);
    /** True on the lowest cell of a strand. */
    public static final BooleanProperty TIP = BooleanProperty.create("tip");

    /** A thin full-height column, as cave vines are. */
    private static final VoxelShape SHAPE = Block.column(14.0, 0.0, 16.0);

    public HangingPlantBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A cell placed alone has nothing of its kind below it, so it starts as the tip.
        registerDefaultState(stateDefinition.any().setValue(TIP, true));
    }

    @Override
    protected MapCodec<? extends HangingPlantBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent constructor calls this before the constructor here runs, so TIP exists when
        // the default state sets it.
        builder.add(TIP);
    }

    /**
     * Whether the block at {@code above} can hold a cell of {@code plant} hanging under it: a cell
     * of the same plant, or any block with a sturdy underside.
     */
    public static boolean holds(LevelReader level, BlockPos above, Block plant) {
        BlockState s = level.getBlockState(above);
        // The match is on the exact block passed in, so a cell of another hanging plant above
        // holds only if its underside is sturdy.
        return s.is(plant) || s.isFaceSturdy(level, above, Direction.DOWN);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Only the block above is checked; a cell never rests on what lies below it.
        return holds(level, pos.above(), this);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        LevelReader level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Returning null refuses the placement when nothing above can hold the plant.
        if (!holds(level, pos.above(), this)) return null;
        // Placed just above a cell of this plant, the new cell is not the tip; air or any other
        // block below makes it one.
        return defaultBlockState().setValue(TIP, !level.getBlockState(pos.below()).is(this));
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState,
                                     RandomSource random) {
        // Losing the hold above drops the cell; turning to air sends an UP update to the cell
        // below, so a cut strand falls apart from the cut down.
        if (direction == Direction.UP && !canSurvive(state, level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        // A change below decides the tip: the cell is the tip once no cell of the plant hangs
        // under it, so cutting a strand leaves a proper end.
        if (direction == Direction.DOWN) {
            // neighborState is the new block below; even a different hanging plant there leaves
            // this cell the tip.
            return state.setValue(TIP, !neighborState.is(this));
        }
        // Side changes touch neither the hold nor the tip.
        return state;
    }
}
