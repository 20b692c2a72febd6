package com.weltatix.primitivecraft.world.r10.refuge;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The giant horsetail: a jointed green stem of the refuge's wet ground. It grows, stands and
 * breaks as sugar cane does; only its look and what it is made into differ.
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
        return (MapCodec<SugarCaneBlock>) (MapCodec<?>) CODEC;
    }
}
