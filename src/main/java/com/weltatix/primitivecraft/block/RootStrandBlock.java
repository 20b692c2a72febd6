package com.weltatix.primitivecraft.block;

import com.weltatix.primitivecraft.world.r10.warrens.HangingPropBlock;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * A hanging root strand. Strands chain down from a ceiling or from another strand; the lowest
 * strand of each is its {@link #TIP}. Climbable, like hanging roots.
 */
public class RootStrandBlock extends HangingPropBlock {
    /**
     * simpleCodec only carries Properties, so the block must keep a single-argument Properties
     * constructor.
     */
    public static final MapCodec<RootStrandBlock> CODEC = simpleCodec(RootStrandBlock::new);
    /**
     * TIP is never chosen by hand. shaped recomputes it from the block below.
     */
    public static final BooleanProperty TIP = BooleanProperty.create("tip");

    public RootStrandBlock(Properties properties) {
        // A full-height column 12 wide. Passing true lets a strand hang from another strand as
        // well as from a sturdy ceiling.
        super(properties, Block.column(12.0, 0.0, 16.0), true);
        // A strand placed alone has nothing of its kind below it, so it starts as the tip.
        this.registerDefaultState(this.defaultBlockState().setValue(TIP, true));
    }

    /**
     * The codec is typed to this class, so it rebuilds a RootStrandBlock from the same Properties.
     */
    @Override
    public MapCodec<RootStrandBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent's properties are kept, and only TIP is added.
        super.createBlockStateDefinition(builder);
        builder.add(TIP);
    }

    /**
     * Only this same block below clears TIP. Any other block hanging below leaves this strand the
     * tip.
     */
    @Override
    protected BlockState shaped(BlockState state, LevelReader level, BlockPos pos) {
        // TIP is true whenever the block below is not another strand. Placement and every
        // neighbour update route through here, so the flag stays current.
        return state.setValue(TIP, !level.getBlockState(pos.below()).is(this));
    }
}
