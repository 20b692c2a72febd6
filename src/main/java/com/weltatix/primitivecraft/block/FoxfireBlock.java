package com.weltatix.primitivecraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Foxfire — a patch of glowing fungus on the floor of the Root Hollows. It gives light and
 * glows in the dark (both set where it is registered), has no collision and breaks at once. It grows
 * on any sturdy floor and breaks at once when the floor goes.
 */
public class FoxfireBlock extends SturdyFloorBlock {
    /**
     * simpleCodec only carries Properties, so the block must keep a single-argument Properties
     * constructor.
     */
    public static final MapCodec<FoxfireBlock> CODEC = simpleCodec(FoxfireBlock::new);

    /** A low patch, 14 wide and 3 tall, in pixel units. */
    private static final VoxelShape SHAPE = Block.column(14.0, 0.0, 3.0);

    /**
     * CODEC builds the block through this single-argument constructor. Light and glow arrive in
     * the Properties passed here.
     */
    public FoxfireBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every state has the same outline. It is not moved by state.getOffset, so it stays
        // centred in the cell.
        return SHAPE;
    }
}
