package com.weltatix.primitivecraft.world.r10.warrens;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Gallery earth: the packed den earth of the insect galleries, worked through by burrowers. It
 * has packed den earth's properties; its own block lets the galleries be told apart from the
 * plain den walls around them.
 */
public class GalleryEarthBlock extends Block {

    public static final MapCodec<GalleryEarthBlock> CODEC = simpleCodec(GalleryEarthBlock::new);

    /**
     * It has no behaviour of its own; being a separate block type is what sets gallery earth apart
     * from den earth.
     */
    public GalleryEarthBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends GalleryEarthBlock> codec() {
        return CODEC;
    }
}
