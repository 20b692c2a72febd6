package com.weltatix.primitivecraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * An umbel plant: a one-block plant with a flat head of small flowers, as water hemlock and
 * its double, the wild carrot, both are. Water hemlock drops only its poisonous root, which
 * replants it; the {@link WildCarrot} is told apart by what it gives.
 */
public class UmbelPlantBlock extends VegetationBlock {
    /**
     * simpleCodec only carries Properties, so the block must keep a single-argument Properties
     * constructor.
     */
    public static final MapCodec<UmbelPlantBlock> CODEC = simpleCodec(UmbelPlantBlock::new);

    /** A centred stalk 12 wide and 14 tall. */
    private static final VoxelShape SHAPE = Block.column(12.0, 0.0, 14.0);

    public UmbelPlantBlock(Properties properties) {
        super(properties);
    }

    /**
     * The wildcard return type lets WildCarrot override this with its own codec.
     */
    @Override
    protected MapCodec<? extends UmbelPlantBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Shifted by the block's random offset so the outline follows the drawn, offset model.
        return SHAPE.move(state.getOffset(pos));
    }

    /**
     * Wild carrot: water hemlock's harmless double. It drops carrots as a ripe carrot crop does,
     * and pick block gives a carrot.
     */
    public static class WildCarrot extends UmbelPlantBlock {
        /**
         * With its own codec, a decoded wild carrot is rebuilt as a WildCarrot, not as a plain
         * umbel plant.
         */
        public static final MapCodec<WildCarrot> CODEC = simpleCodec(WildCarrot::new);

        public WildCarrot(Properties properties) {
            super(properties);
        }

        @Override
        protected MapCodec<? extends UmbelPlantBlock> codec() {
            return CODEC;
        }

        /** Creative middle-click gives a carrot. */
        @Override
        protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
            // The carrot is the vanilla item, the same one the plant drops.
            return new ItemStack(Items.CARROT);
        }
    }
}
