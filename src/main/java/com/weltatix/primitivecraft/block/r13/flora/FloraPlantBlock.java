package com.weltatix.primitivecraft.block.r13.flora;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A plain one-block plant that grows on its own soil tag, with an outline as tall as the plant
 * is drawn.
 */
public class FloraPlantBlock extends VegetationBlock {

    private final TagKey<Block> soil;
    private final VoxelShape shape;
    /**
     * Kept per instance, not static, because each variant has its own soil and height, and a
     * shared codec could rebuild only one of them.
     */
    private final MapCodec<FloraPlantBlock> codec;

    /** {@code height} is the plant's height in pixels, 16 being a full block. */
    public FloraPlantBlock(BlockBehaviour.Properties properties, TagKey<Block> soil, double height) {
        super(properties);
        this.soil = soil;
        // A centred column 12 wide.
        this.shape = Block.column(12.0, 0.0, height);
        // The codec rebuilds the plant with this variant's soil and height.
        this.codec = simpleCodec(props -> new FloraPlantBlock(props, soil, height));
    }

    @Override
    protected MapCodec<? extends VegetationBlock> codec() {
        return this.codec;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return this.shape;
    }

    /**
     * VegetationBlock tests the block below against this when placing and when neighbours change,
     * so the plant won't be placed on, or stay on, anything outside its soil tag.
     */
    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.is(this.soil);
    }
}
