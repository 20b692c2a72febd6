package com.weltatix.primitivecraft.block.boss;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The salt lick in the Great Mammoth's lair. The block itself is plain; the mammoth seeks it
 * out, walks up to it and licks it, and breaking it while the mammoth is licking hurts the boss.
 */
public class GreatMammothSaltLickBlock extends Block {
    /**
     * The block adds no behaviour of its own. simpleCodec only needs the single-argument
     * Properties constructor.
     */
    public static final MapCodec<GreatMammothSaltLickBlock> CODEC = simpleCodec(GreatMammothSaltLickBlock::new);

    public GreatMammothSaltLickBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }
}
