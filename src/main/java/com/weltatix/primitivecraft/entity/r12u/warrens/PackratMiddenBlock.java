package com.weltatix.primitivecraft.entity.r12u.warrens;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A packrat's midden: a heap of sticks and bones where a {@link Packrat} stores what it carries
 * home. The hoard lives in its {@link PackratMiddenBlockEntity} and spills out when the heap is
 * broken.
 */
public class PackratMiddenBlock extends Block implements EntityBlock {

    /**
     * simpleCodec rebuilds the block from its properties alone.
     */
    public static final MapCodec<PackratMiddenBlock> CODEC = simpleCodec(PackratMiddenBlock::new);

    /** How far above or below a rat looks for a midden. */
    public static final int FIND_HEIGHT = 4;

    /** A low heap, eight pixels tall. */
    private static final VoxelShape SHAPE = Block.box(1, 0, 1, 15, 8, 15);

    public PackratMiddenBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    /**
     * Every midden gets its own hoard entity.
     */
    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // One hoard per heap; breaking the heap removes this entity and spills the hoard.
        return new PackratMiddenBlockEntity(pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /**
     * The nearest midden within {@code range} blocks across and {@link #FIND_HEIGHT} up or down,
     * or null if there is none.
     */
    public static @Nullable BlockPos findNear(Level level, BlockPos from, int range) {
        // Searches range blocks out horizontally and FIND_HEIGHT up and down, nearest first. The
        // match may be the search's moving cursor, so it is copied before it is returned.
        return BlockPos.findClosestMatch(from, range, FIND_HEIGHT,
                p -> level.getBlockState(p).getBlock() instanceof PackratMiddenBlock)
                .map(BlockPos::immutable).orElse(null);
    }
}
