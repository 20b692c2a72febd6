package com.weltatix.primitivecraft.block.wild;

import com.weltatix.primitivecraft.block.SturdyFloorBlock;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The silk-lined mouth of a wolf spider's burrow. Like a cobweb it has no collision, so the
 * spider and its prey pass in and out; it needs a sturdy floor under it and goes with that floor.
 */
public class WolfSpiderBurrowBlock extends SturdyFloorBlock {
    /**
     * The codec needs only the properties; the burrow has no state of its own.
     */
    public static final MapCodec<WolfSpiderBurrowBlock> CODEC = simpleCodec(WolfSpiderBurrowBlock::new);
    /** The silk collar round the hole, 14 wide and 2 tall, is the outline to aim at. */
    private static final VoxelShape SHAPE = Block.column(14.0, 0.0, 2.0);

    public WolfSpiderBurrowBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // This outline is also the collision shape unless the block's properties turn collision
        // off, as the class description expects.
        return SHAPE;
    }
}
