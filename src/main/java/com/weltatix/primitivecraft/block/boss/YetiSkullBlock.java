package com.weltatix.primitivecraft.block.boss;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The skull of the Yeti, dropped when it dies: a decorative trophy that sits on the floor.
 * Its shape is smaller than a full block, and a piston breaks it rather than pushing it.
 */
public class YetiSkullBlock extends Block {
    /**
     * Rebuilds the skull from its properties alone, as it takes no other constructor arguments.
     */
    public static final MapCodec<YetiSkullBlock> CODEC = simpleCodec(YetiSkullBlock::new);

    /** A centred skull 12 wide and 10 tall, in pixel units. */
    private static final VoxelShape SHAPE = Block.column(12.0, 0.0, 10.0);

    public YetiSkullBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    /**
     * Block derives collision from this shape as well, so unless the properties turn collision
     * off, the 12 by 10 box is both the outline and what entities bump into.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
