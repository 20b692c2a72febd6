package com.weltatix.primitivecraft.block.cave;

import com.weltatix.primitivecraft.block.SturdyFloorBlock;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A scatter of gnawed bones left on a den floor: the dead bush of the caves. It has no
 * collision, breaks at once, is replaced by any block placed into it, and drops bones in the
 * numbers a dead bush drops sticks (shears keep the pile itself); the drops come from its loot
 * table.
 */
public class GnawedBonesBlock extends SturdyFloorBlock {
    public static final MapCodec<GnawedBonesBlock> CODEC = simpleCodec(GnawedBonesBlock::new);

    /** A low pile, 14 wide and 3 tall, in pixel units. */
    private static final VoxelShape SHAPE = Block.column(14.0, 0.0, 3.0);

    /**
     * This class sets none of the collision, breaking or replacing behaviour; those come with the
     * properties or the superclass.
     */
    public GnawedBonesBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    /**
     * This box is what the cursor targets and highlights; collision follows it only if the
     * properties leave collision on.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
