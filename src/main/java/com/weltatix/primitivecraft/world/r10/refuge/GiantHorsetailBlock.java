package com.weltatix.primitivecraft.world.r10.refuge;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The giant horsetail: a jointed green stem of the refuge's wet ground. It grows and breaks as
 * sugar cane does, but a stem stands on soil or sand with no water beside it.
 */
public class GiantHorsetailBlock extends SugarCaneBlock {

    /**
     * Codec for this subclass; codec() widens it to the SugarCaneBlock type the parent expects.
     */
    public static final MapCodec<GiantHorsetailBlock> CODEC = simpleCodec(GiantHorsetailBlock::new);

    public GiantHorsetailBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    @SuppressWarnings("unchecked")
    public MapCodec<SugarCaneBlock> codec() {
        // A MapCodec of the subclass is not a MapCodec of SugarCaneBlock, so the cast goes through
        // a wildcard. Every value it decodes is a GiantHorsetailBlock, and so a SugarCaneBlock.
        return (MapCodec<SugarCaneBlock>) (MapCodec<?>) CODEC;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        // A stem below lets it stack, and dirt or sand holds it with no water test at all.
        return below.is(this) || below.is(BlockTags.DIRT) || below.is(BlockTags.SAND);
    }
}
