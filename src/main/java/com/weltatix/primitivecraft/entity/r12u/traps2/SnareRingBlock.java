package com.weltatix.primitivecraft.entity.r12u.traps2;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One hyphal ring of a {@link RingSnare}: a flat loop on the floor. It lies open until the
 * colony springs it round a foot, then stays shut as a knot for {@link #RESET_TICKS} before it
 * opens again.
 */
public class SnareRingBlock extends Block {

    public static final MapCodec<SnareRingBlock> CODEC = simpleCodec(SnareRingBlock::new);

    /** True while the ring lies open and can be sprung. */
    public static final BooleanProperty OPEN = BooleanProperty.create("open");

    /** Ticks a sprung ring stays shut: 30 seconds. */
    public static final int RESET_TICKS = 600;

    /** A flat loop, one pixel tall. */
    private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 1, 14);

    public SnareRingBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A placed ring starts open and ready to spring.
        registerDefaultState(stateDefinition.any().setValue(OPEN, true));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(OPEN);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /** Whether this is an open snare ring. */
    public static boolean isOpen(BlockState state) {
        // The block is checked first, because asking another block's state for OPEN would throw.
        return state.getBlock() instanceof SnareRingBlock && state.getValue(OPEN);
    }

    /** Snaps the ring at {@code pos} shut; it opens again by itself after {@link #RESET_TICKS}. */
    public static void spring(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // A shut ring, or anything that is not a ring, is left alone, so springing twice does not
        // reschedule the reset.
        if (!isOpen(state)) {
            return;
        }
        // UPDATE_ALL tells neighbours and clients that the ring has shut.
        level.setBlock(pos, state.setValue(OPEN, false), Block.UPDATE_ALL);
        level.playSound(null, pos, SoundEvents.WOOL_BREAK, SoundSource.BLOCKS, 0.8F, 1.6F);
        // The reset tick is scheduled for this block and comes 600 ticks after the spring.
        level.scheduleTick(pos, state.getBlock(), RESET_TICKS);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The scheduled reset: the knot loosens back into an open ring.
        if (!state.getValue(OPEN)) {
            level.setBlock(pos, state.setValue(OPEN, true), Block.UPDATE_ALL);
        }
    }
}
