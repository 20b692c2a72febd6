package com.weltatix.primitivecraft.entity.r12u.depths;

import com.weltatix.primitivecraft.block.SturdyFloorBlock;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The small blocks of the depths: the oilbird's nest, and the pale plants and glowing
 * mushrooms of the cave floors. Each sits on a solid floor and is lost when the floor goes.
 */
public final class DepthsPlants {

    /**
     * Holds only the nested block classes and is never instantiated.
     */
    private DepthsPlants() {}

    /**
     * An oilbird's nest: a flat pad of droppings and seed husks on a ledge, six pixels high, that
     * a perching oilbird settles on top of.
     */
    public static class Nest extends SturdyFloorBlock {
        /**
         * simpleCodec rebuilds the block from its properties alone; it has no other settings.
         */
        public static final MapCodec<Nest> CODEC = simpleCodec(Nest::new);

        /**
         * Pixels 1 to 15 across and 0 to 6 up: a 14 by 14 pad, six pixels tall.
         */
        private static final VoxelShape SHAPE = Block.box(1, 0, 1, 15, 6, 15);

        public Nest(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected MapCodec<? extends Block> codec() {
            return CODEC;
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }
    }

    /** A small pale plant of the dark floors, grown from the seeds that the oilbirds drop. */
    public static class CavePlant extends VegetationBlock {
        public static final MapCodec<CavePlant> CODEC = simpleCodec(CavePlant::new);

        /**
         * A centred column 12 pixels wide and 10 tall.
         */
        private static final VoxelShape SHAPE = Block.column(12.0, 0.0, 10.0);

        public CavePlant(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected MapCodec<? extends VegetationBlock> codec() {
            return CODEC;
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }

        @Override
        protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
            // Any block with a sturdy top face serves as floor, bare stone included.
            return state.isFaceSturdy(level, pos, Direction.UP);
        }
    }

    /** Foxfire mushrooms: a cluster of small caps that glow in the dark (light 8, from the properties). */
    public static class Foxfire extends VegetationBlock {
        public static final MapCodec<Foxfire> CODEC = simpleCodec(Foxfire::new);

        /**
         * A centred column 10 pixels wide and 6 tall, lower than the cave plant.
         */
        private static final VoxelShape SHAPE = Block.column(10.0, 0.0, 6.0);

        public Foxfire(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected MapCodec<? extends VegetationBlock> codec() {
            return CODEC;
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }

        @Override
        protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
            // The same floor rule as the cave plant: only a sturdy top face.
            return state.isFaceSturdy(level, pos, Direction.UP);
        }
    }
}
