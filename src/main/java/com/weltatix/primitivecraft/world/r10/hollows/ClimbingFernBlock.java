/*
 * A climbing fern that attaches to faces as a vine does but never spreads, and that can sit in
 * water. Waterlogging is tracked by an added state property: the constructor and state definition
 * add it, placement sets it from the fluid at the clicked spot, and updates keep the water flowing
 * or leave a water source behind when the fern dies.
 */
package com.weltatix.primitivecraft.world.r10.hollows;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * Climbing fern: {@code VineBlock}'s attachment behaviour without random growth, plus
 * waterlogging.
 */
public class ClimbingFernBlock extends VineBlock implements SimpleWaterloggedBlock {

    public static final MapCodec<ClimbingFernBlock> CODEC = simpleCodec(ClimbingFernBlock::new);

    public ClimbingFernBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Setting WATERLOGGED on the parent's default keeps the vine's face values and starts the
        // fern dry.
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.WATERLOGGED, false));
    }

    @Override
    @SuppressWarnings("unchecked")
    public MapCodec<VineBlock> codec() {
        // MapCodec is invariant in its type, so MapCodec<ClimbingFernBlock> cannot be cast
        // directly to MapCodec<VineBlock>; going through a wildcard allows the cast.
        return (MapCodec<VineBlock>) (MapCodec<?>) CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // The parent's face properties are added first, and WATERLOGGED joins them, so every fern
        // state carries both.
        builder.add(BlockStateProperties.WATERLOGGED);
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Without random ticks, the vine's random spreading never runs, so ferns stay where
        // worldgen or players put them.
        return false; // no spreading
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context);
        // A null from the parent means no face can hold the fern, and placement fails. Only source
        // water counts, because flowing water is a different fluid type.
        return state == null ? null : state.setValue(BlockStateProperties.WATERLOGGED,
                context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction direction, BlockPos neighborPos,
                                     BlockState neighborState, RandomSource random) {
        if (state.getValue(BlockStateProperties.WATERLOGGED)) {
            // The water tick lets the held water keep flowing out as a source would.
            ticks.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        BlockState updated = super.updateShape(state, level, ticks, pos, direction, neighborPos, neighborState, random);
        // VineBlock asks whether to survive; if dead, keep air only where there's no water.
        return updated.isAir() && state.getValue(BlockStateProperties.WATERLOGGED)
                ? Fluids.WATER.defaultFluidState().createLegacyBlock() : updated;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // A waterlogged fern reports a still water source, so it acts as water to fluid logic.
        return state.getValue(BlockStateProperties.WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }
}
