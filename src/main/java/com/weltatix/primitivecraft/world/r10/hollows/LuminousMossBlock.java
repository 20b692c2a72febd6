package com.weltatix.primitivecraft.world.r10.hollows;

import com.weltatix.primitivecraft.block.SturdyFloorBlock;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Luminous moss: a thin glowing carpet on the hall floors. Its light (7) comes from the
 * properties; the block itself only lies on a sturdy floor, as a moss carpet does.
 */
public class LuminousMossBlock extends SturdyFloorBlock {

    public static final MapCodec<LuminousMossBlock> CODEC = simpleCodec(LuminousMossBlock::new);

    /** A carpet one pixel thick. */
    private static final VoxelShape SHAPE = Block.column(16.0, 0.0, 1.0);

    public LuminousMossBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends LuminousMossBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Whether it may lie on a block is left to SturdyFloorBlock; this class adds only the
        // one-pixel shape, the same for every state. Its light comes only from the properties, so
        // a different light means different properties.
        return SHAPE;
    }
}
