package com.weltatix.primitivecraft.world.r14.open;

import com.weltatix.primitivecraft.world.r10.forestlife.ForestNestBlock;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A leopard's cache: the remains of a kill draped over a branch up in a tree, which the
 * {@link Leopard} that hauled it there guards. Like a nest it rests on wood, on leaves or on any
 * sturdy top, and drops away when that goes.
 */
public class LeopardCacheBlock extends ForestNestBlock {

    /**
     * Builds the block from its Properties alone; the cache adds no state of its own.
     */
    public static final MapCodec<LeopardCacheBlock> CODEC = simpleCodec(LeopardCacheBlock::new);

    /** A low heap, six pixels high. */
    private static final VoxelShape SHAPE = Block.column(14.0, 0.0, 6.0);

    public LeopardCacheBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends LeopardCacheBlock> codec() {
        // Returns the cache's own codec so the block serialises as a cache rather than as the nest
        // it extends.
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every state gets the same shape: a column 14 pixels across, from the floor of the cell
        // up to 6 pixels.
        return SHAPE;
    }
}
