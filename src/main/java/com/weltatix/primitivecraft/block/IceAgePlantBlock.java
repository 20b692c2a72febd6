package com.weltatix.primitivecraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A low plant of the Ice Age steppe and tundra — steppe grass, sedge, dwarf willow, sagebrush.
 * Each is a one-block plant on earth like short grass; what it drops comes from its loot table.
 * {@link Lichen} is the flat variant that also grows on bare rock.
 */
public class IceAgePlantBlock extends VegetationBlock {
    /**
     * simpleCodec only carries Properties, so the block must keep a single-argument Properties
     * constructor.
     */
    public static final MapCodec<IceAgePlantBlock> CODEC = simpleCodec(IceAgePlantBlock::new);

    /** A centred tuft 12 wide and 13 tall, as short grass is. */
    private static final VoxelShape SHAPE = Block.column(12.0, 0.0, 13.0);

    public IceAgePlantBlock(Properties properties) {
        super(properties);
    }

    /**
     * The wildcard return type lets Lichen return its own codec.
     */
    @Override
    protected MapCodec<? extends IceAgePlantBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Shifted by the block's random offset so the outline follows the drawn, offset model.
        return SHAPE.move(state.getOffset(pos));
    }

    /**
     * Reindeer lichen: a flat mat that grows on earth and on any rock with a sturdy top, as
     * lichen does.
     */
    public static class Lichen extends IceAgePlantBlock {
        /**
         * Lichen needs its own codec. The parent's CODEC would rebuild a plain IceAgePlantBlock
         * and lose the rock rule.
         */
        public static final MapCodec<Lichen> CODEC = simpleCodec(Lichen::new);

        /** A mat 14 wide and 3 tall. */
        private static final VoxelShape SHAPE = Block.column(14.0, 0.0, 3.0);

        public Lichen(Properties properties) {
            super(properties);
        }

        @Override
        protected MapCodec<? extends IceAgePlantBlock> codec() {
            return CODEC;
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // It uses the same random offset as the taller plants, so the thin mat's outline stays
            // on its model.
            return SHAPE.move(state.getOffset(pos));
        }

        @Override
        protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
            // Here state and pos are the ground beneath the plant, not the lichen. The earth rule
            // is tried first. Any block with a sturdy top, such as bare stone, is then accepted as
            // well.
            return super.mayPlaceOn(state, level, pos) || state.isFaceSturdy(level, pos, Direction.UP);
        }
    }
}
