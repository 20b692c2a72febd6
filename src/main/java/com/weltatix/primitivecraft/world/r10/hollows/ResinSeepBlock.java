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
 * A resin seep: a sticky pool of resin wept out at a trunk's foot. It holds feet like honey; the
 * speed and jump factors come from its properties. It lies on a sturdy floor.
 */
public class ResinSeepBlock extends SturdyFloorBlock {

    public static final MapCodec<ResinSeepBlock> CODEC = simpleCodec(ResinSeepBlock::new);

    /** A thin pool, three pixels deep. */
    private static final VoxelShape SHAPE = Block.column(16.0, 0.0, 3.0);

    public ResinSeepBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends ResinSeepBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Full width and three pixels deep for every state. The slowing and weaker jump are not in
        // this class; they come from the properties, and footing is left to SturdyFloorBlock.
        return SHAPE;
    }
}
