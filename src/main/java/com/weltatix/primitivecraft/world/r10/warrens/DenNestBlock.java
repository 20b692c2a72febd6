package com.weltatix.primitivecraft.world.r10.warrens;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A den nest: a low heap of bedding (grass, moss, fur) dragged into a bear's bowl or a cache
 * corner. Lying on the floor it is walked over like a carpet.
 */
public class DenNestBlock extends Block {

    public static final MapCodec<DenNestBlock> CODEC = simpleCodec(DenNestBlock::new);

    /** A flat heap three pixels deep. */
    private static final VoxelShape SHAPE = Block.column(16.0, 0.0, 3.0);

    /**
     * Hardness, sound and the rest come from the properties passed in.
     */
    public DenNestBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends DenNestBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every state gets this shape: full width and 0 to 3 pixels up, a low layer that entities
        // step onto.
        return SHAPE;
    }
}
