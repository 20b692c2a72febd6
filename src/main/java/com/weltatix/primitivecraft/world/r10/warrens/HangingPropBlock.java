/*
 * Keeps a waterloggable prop alive only under a ceiling face that is sturdy downward, or under
 * another block of the same kind when chaining is enabled. Placement and each neighbour update run
 * the same survival test in canSurvive, then hand the state to the shaped hook, so a subclass can
 * keep extra properties in step with its surroundings. The hitbox is the one shape passed to the
 * constructor, used for every state.
 */
package com.weltatix.primitivecraft.world.r10.warrens;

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
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Small props that <i>hang</i> — they are supported by the face ABOVE them.
 * One shared class instead of a class per prop: each prop differs by its
 * shape over a common "ceiling cling" rule. Waterloggable.
 */
public class HangingPropBlock extends Block implements SimpleWaterloggedBlock {
    /**
     * The codec rebuilds with a fixed 12-wide column from height 4 to 16 and chaining off, so a
     * subclass with another shape or with chaining needs its own codec, as GlowwormStrandBlock
     * has.
     */
    public static final MapCodec<HangingPropBlock> CODEC = simpleCodec(p -> new HangingPropBlock(p,
            Block.column(12.0, 4.0, 16.0), false));
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    private final VoxelShape shape;
    /**
     * Read only by canSurvive.
     */
    private final boolean chains;   // may also hang from another block of the same kind

    public HangingPropBlock(BlockBehaviour.Properties properties, VoxelShape shape, boolean chains) {
        super(properties);
        this.shape = shape;
        this.chains = chains;
        // Subclasses that add properties register their own default state after this, as
        // GlowwormStrandBlock does with TIP.
        registerDefaultState(this.stateDefinition.any().setValue(WATERLOGGED, false));
    }

    @Override
    public MapCodec<? extends HangingPropBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        // Subclasses adding properties call this through super first, so WATERLOGGED stays in
        // their state definition.
        b.add(WATERLOGGED);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // A waterlogged state reports a still water source, so the prop acts as submerged;
        // otherwise Block's default, an empty fluid, is used.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every state gets the same shape, so properties such as a strand's TIP never change the
        // hitbox.
        return this.shape;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos above = pos.above();
        BlockState s = level.getBlockState(above);
        // Only the block directly above counts. With chains on, a strand under a strand under
        // stone survives, since its upper neighbour is the same block; with chains off, that lower
        // one would not.
        return s.isFaceSturdy(level, above, Direction.DOWN) || (this.chains && s.is(this));
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // FluidState.is compares the fluid type, so only a water source at the clicked position
        // makes the prop waterlogged; flowing water is a different fluid.
        BlockState state = this.defaultBlockState().setValue(WATERLOGGED,
                context.getLevel().getFluidState(context.getClickedPos()).is(Fluids.WATER));
        // Returning null cancels the placement when nothing above holds the prop.
        return canSurvive(state, context.getLevel(), context.getClickedPos())
                ? shaped(state, context.getLevel(), context.getClickedPos()) : null;
    }

    /** Subclass hook: adjust the placed/updated state against its surroundings (e.g. a strand's tip). */
    protected BlockState shaped(BlockState state, LevelReader level, BlockPos pos) {
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // Only an update from above re-checks support. Turning to air updates the block below in
        // turn, so a chain of strands falls apart from the top down.
        if (direction == Direction.UP && !canSurvive(state, level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        if (state.getValue(WATERLOGGED)) {
            // Without this tick the water held in the prop would not spread or settle.
            ticks.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        // Runs on updates from every side, so a subclass can react to a change below, such as a
        // strand losing its tip when another strand hangs from it.
        return shaped(state, level, pos);
    }
}
