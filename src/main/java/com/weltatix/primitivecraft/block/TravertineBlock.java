package com.weltatix.primitivecraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Travertine — the crust a hot spring lays down. Where water touches it the crust is
 * {@link #wet}: it steams, and on random ticks it melts the snow and ice around it.
 */
public class TravertineBlock extends Block {
    /**
     * simpleCodec only carries Properties, so the block must keep a single-argument Properties
     * constructor.
     */
    public static final MapCodec<TravertineBlock> CODEC = simpleCodec(TravertineBlock::new);

    /** How far sideways from the crust the melting reaches, in blocks. */
    static final int MELT_REACH = 2;

    public TravertineBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    /** Whether water touches the crust at {@code pos} on any side. */
    public static boolean wet(LevelReader level, BlockPos pos) {
        // All six sides count, so water above or below wets the crust too.
        for (Direction side : Direction.values()) {
            if (level.getFluidState(pos.relative(side)).is(FluidTags.WATER)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This runs on the client only. A wet crust puffs on about one call in three.
     */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // A wisp of steam over a wet crust, now and then.
        if (random.nextInt(3) != 0 || !wet(level, pos)) {
            return;
        }
        // The wisp starts 0.1 above the top face at a random spot and rises 0.025 to 0.055 per
        // tick.
        level.addParticle(ParticleTypes.CLOUD, pos.getX() + random.nextDouble(), pos.getY() + 1.1,
                pos.getZ() + random.nextDouble(), 0.0, 0.025 + random.nextDouble() * 0.03, 0.0);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Only a wet crust, a hot spring's, is warm enough to melt anything.
        if (!wet(level, pos)) {
            return;
        }
        // One random cell from a block below the crust to two above it, up to two blocks out.
        BlockPos target = pos.offset(random.nextInt(2 * MELT_REACH + 1) - MELT_REACH, random.nextInt(4) - 1,
                random.nextInt(2 * MELT_REACH + 1) - MELT_REACH);
        // nextInt(5) - 2 gives -2 to 2 on x and z, and nextInt(4) - 1 gives -1 to 2 on y. That
        // makes 100 cells, and one of them is tried per random tick, sometimes the crust itself.
        BlockState s = level.getBlockState(target);
        if (s.is(Blocks.SNOW) || s.is(Blocks.POWDER_SNOW)) {
            // Snow layers and powder snow vanish without drops or water; ice becomes water.
            level.removeBlock(target, false);
        } else if (s.is(Blocks.ICE) || s.is(Blocks.FROSTED_ICE)) {
            // setBlockAndUpdate notifies the neighbours, so the new water can flow.
            level.setBlockAndUpdate(target, Blocks.WATER.defaultBlockState());
        }
    }
}
