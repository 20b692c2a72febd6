package com.weltatix.primitivecraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.MagmaBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.enums.BubbleColumnDirection;

/**
 * Steam vent — a magma block of the depths in every way but one: the steam it gives off drives
 * the bubble column over it up, as soul sand does, instead of dragging it down. Like magma it
 * burns whatever stands on it.
 */
public class SteamVentBlock extends MagmaBlock {
    /**
     * simpleCodec only carries Properties, so the block must keep a single-argument Properties
     * constructor.
     */
    public static final MapCodec<SteamVentBlock> CODEC = simpleCodec(SteamVentBlock::new);

    /**
     * Everything but the column direction, the contact burn included, comes from MagmaBlock, so
     * the properties passed here decide the rest of the block's behaviour.
     */
    public SteamVentBlock(Properties properties) {
        super(properties);
    }

    /**
     * The parent signature fixes the codec type to MagmaBlock; the double cast through a wildcard
     * is the only way to return the subclass codec under that type.
     */
    @Override
    public MapCodec<MagmaBlock> codec() {
        return (MapCodec<MagmaBlock>) (MapCodec<?>) CODEC;
    }

    /** The column over the vent rises; magma's tick builds it from this direction. */
    @Override
    public BubbleColumnDirection getBubbleColumnDirection(BlockState state) {
        // This is the only override, so the vent differs from magma solely in which way its column
        // flows.
        return BubbleColumnDirection.UPWARD;
    }
}
