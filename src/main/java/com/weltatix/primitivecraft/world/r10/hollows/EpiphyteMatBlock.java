package com.weltatix.primitivecraft.world.r10.hollows;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Epiphyte mat: the soil of moss, roots and rotted leaves that builds up on the limbs of the
 * hollows' trees. It breaks and drops as rooted dirt does and counts as dirt, so plants root in
 * it.
 */
public class EpiphyteMatBlock extends Block {

    /**
     * The class adds no behaviour of its own. Breaking, drops and counting as dirt come from the
     * properties it is built with and from tags, so the codec needs only the properties.
     */
    public static final MapCodec<EpiphyteMatBlock> CODEC = simpleCodec(EpiphyteMatBlock::new);

    public EpiphyteMatBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends EpiphyteMatBlock> codec() {
        return CODEC;
    }
}
