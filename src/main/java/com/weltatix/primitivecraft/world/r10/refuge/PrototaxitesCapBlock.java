package com.weltatix.primitivecraft.world.r10.refuge;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The rounded crown on top of a Prototaxites pillar. It is narrower than a full block at its
 * top, so it does not occlude the faces around it.
 */
public class PrototaxitesCapBlock extends Block {

    public static final MapCodec<PrototaxitesCapBlock> CODEC = simpleCodec(PrototaxitesCapBlock::new);

    /** A full-width lower half under a narrower dome. */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.column(16.0, 0.0, 8.0),
            Block.column(12.0, 8.0, 13.0),
            Block.column(6.0, 13.0, 16.0));

    /**
     * Only the shape sets this apart from a plain block.
     */
    public PrototaxitesCapBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends PrototaxitesCapBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every state gets three tiers: 16 pixels wide from 0 to 8, 12 wide from 8 to 13, and 6
        // wide from 13 to 16, each centred.
        return SHAPE;
    }
}
