package com.weltatix.primitivecraft.world.r10.hollows;

import com.weltatix.primitivecraft.registry.ModFlora;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Root mat: earth bound up in the roots of the trees above, the hollows' rooted dirt. Bone meal
 * on it grows a root strand into the air below, as rooted dirt grows hanging roots.
 */
public class RootMatBlock extends Block implements BonemealableBlock {

    public static final MapCodec<RootMatBlock> CODEC = simpleCodec(RootMatBlock::new);

    public RootMatBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends RootMatBlock> codec() {
        return CODEC;
    }

    /**
     * Only air below counts. Water, a strand already there or any other block refuses the bone
     * meal, so repeated use never lengthens a strand.
     */
    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        // The strand needs open air right under the mat.
        return level.getBlockState(pos.below()).isAir();
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        // Every use succeeds; the air test is the only limit.
        return true;
    }

    /**
     * Runs on the server, and only once the target test has found air below.
     */
    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // The strand's default state is its tip, which a single new strand is.
        level.setBlockAndUpdate(pos.below(), ModFlora.ROOT_STRAND.get().defaultBlockState());
    }
}
