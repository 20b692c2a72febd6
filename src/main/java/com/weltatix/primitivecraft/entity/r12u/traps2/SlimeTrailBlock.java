package com.weltatix.primitivecraft.entity.r12u.traps2;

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
 * The thin film a {@link ManyHeadedSlime} leaves where it has crept: a carpet-thin layer on the
 * floor that anything can walk through, be built over or wipe away.
 */
public class SlimeTrailBlock extends SturdyFloorBlock {

    /**
     * simpleCodec rebuilds the trail from its properties alone.
     */
    public static final MapCodec<SlimeTrailBlock> CODEC = simpleCodec(SlimeTrailBlock::new);

    /** A film one pixel thick. */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 1, 16);

    /**
     * Floor rules come from SturdyFloorBlock; the trail adds only its thin shape.
     */
    public SlimeTrailBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The same one-pixel film in every state, since the trail has no properties of its own.
        return SHAPE;
    }
}
