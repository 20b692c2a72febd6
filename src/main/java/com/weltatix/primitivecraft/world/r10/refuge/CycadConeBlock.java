package com.weltatix.primitivecraft.world.r10.refuge;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The cycad's cone: a squat orange cone sitting in the middle of its crown of fronds. It does not
 * fill its block, so it lets light and the fronds' faces show round it.
 */
public class CycadConeBlock extends Block {

    public static final MapCodec<CycadConeBlock> CODEC = simpleCodec(CycadConeBlock::new);

    /** Ten pixels wide and twelve tall, standing on the bottom of its block. */
    private static final VoxelShape SHAPE = Block.column(10.0, 0.0, 12.0);

    /**
     * The properties passed in decide everything but the shape.
     */
    public CycadConeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends CycadConeBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every state and context gets the same box, with (16 - 10) / 2 = 3 pixels free on each
        // side and four pixels clear above.
        return SHAPE;
    }
}
