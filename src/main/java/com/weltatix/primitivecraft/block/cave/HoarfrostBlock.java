package com.weltatix.primitivecraft.block.cave;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A cosmetic coat of frost that clings to any of a block's faces, the way a sculk vein does,
 * with the sculk vein's numbers and drops. It has no collision and spreads nowhere by itself.
 */
public class HoarfrostBlock extends MultifaceBlock {
    public static final MapCodec<HoarfrostBlock> CODEC = simpleCodec(HoarfrostBlock::new);

    public HoarfrostBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * MultifaceBlock wants a codec typed to itself; this one rebuilds the frost from properties
     * alone, its faces living in the block state.
     */
    @Override
    protected MapCodec<? extends MultifaceBlock> codec() {
        return CODEC;
    }
}
