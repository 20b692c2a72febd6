package com.weltatix.primitivecraft.world.r10.drylands;

import com.weltatix.primitivecraft.block.IceAgePlantBlock;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Lyme grass: the blue-grey dune grass of the dune sea. A steppe grass in all but its footing:
 * it also roots in bare sand.
 */
public class LymeGrassBlock extends IceAgePlantBlock {

    public static final MapCodec<LymeGrassBlock> CODEC = simpleCodec(LymeGrassBlock::new);

    public LymeGrassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends LymeGrassBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        // Whatever the parent plant accepts still holds, and any block in the sand tag is accepted
        // as well, which lets it root in bare sand.
        return super.mayPlaceOn(state, level, pos) || state.is(BlockTags.SAND);
    }
}
