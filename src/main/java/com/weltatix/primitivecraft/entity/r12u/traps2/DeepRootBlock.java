package com.weltatix.primitivecraft.entity.r12u.traps2;

import com.mojang.serialization.MapCodec;
import com.weltatix.primitivecraft.world.r10.warrens.HangingPropBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * A tree root hanging through the vault: a strand of these blocks chained down from a sturdy
 * ceiling. It can be climbed like a vine (it is in the climbable tag), and cutting a block
 * drops every block below it, since each hangs from the one above.
 */
public class DeepRootBlock extends HangingPropBlock {
    /**
     * simpleCodec rebuilds the root from its properties alone.
     */
    public static final MapCodec<DeepRootBlock> CODEC = simpleCodec(DeepRootBlock::new);
    /** True on the lowest block of a strand. */
    public static final BooleanProperty TIP = BooleanProperty.create("tip");

    /**
     * The constructor argument is the block's properties.
     */
    public DeepRootBlock(BlockBehaviour.Properties p) {
        // A thin full-height column; true lets a root hang from another root as well as from a
        // sturdy ceiling.
        super(p, Block.column(6.0, 0.0, 16.0), true);
        // A root placed alone has nothing of its kind below it, so it starts as the tip.
        registerDefaultState(defaultBlockState().setValue(TIP, true));
    }

    @Override
    public MapCodec<DeepRootBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        // The parent's properties are added first, so TIP joins them rather than replacing them.
        super.createBlockStateDefinition(b);
        b.add(TIP);
    }

    /**
     * TIP is true unless the block directly below is this same root block. Any other block below,
     * air included, makes this the tip.
     */
    @Override
    protected BlockState shaped(BlockState state, LevelReader level, BlockPos pos) {
        // TIP follows the block below, on placement and on every neighbour update.
        return state.setValue(TIP, !level.getBlockState(pos.below()).is(this));
    }
}
