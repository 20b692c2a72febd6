package com.weltatix.primitivecraft.world.r10.snow;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Sinter: pale rock deposited by the warm springs. It steams under
 * shallow water and, on random ticks, melts the ice and snow around it.
 */
public class SinterBlock extends Block {
    public static final MapCodec<SinterBlock> CODEC = simpleCodec(SinterBlock::new);

    /** How deep a water column over the sinter it still acts through. */
    static final int DEPTH = 4;

    public SinterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    /** The block just over the water directly above `pos`, or null when
     * there is no water over it or the column is too deep. */
    static BlockPos surfaceOver(Level level, BlockPos pos) {
        BlockPos.MutableBlockPos at = pos.above().mutable();
        for (int i = 0; i < DEPTH; i++) {
            if (!level.getFluidState(at).is(FluidTags.WATER)) {
                // No water directly above gives null; otherwise the first non-water cell is the
                // surface.
                return i == 0 ? null : at.immutable();
            }
            at.move(0, 1, 0);
        }
        // Four water blocks in a row with no surface counts as too deep.
        return null;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // A thin wisp of steam over the water surface above the deposit.
        if (random.nextInt(3) != 0) {
            return;
        }
        BlockPos top = surfaceOver(level, pos);
        // Steam only shows when the surface cell is open air, not ice or a block.
        if (top != null && level.getBlockState(top).isAir()) {
            level.addParticle(ParticleTypes.CLOUD, top.getX() + random.nextDouble(),
                    top.getY() + 0.05, top.getZ() + random.nextDouble(),
                    0.0, 0.025 + random.nextDouble() * 0.03, 0.0);
        }
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        return true;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Melts the first ice found capping the water column above.
        BlockPos.MutableBlockPos at = pos.above().mutable();
        // Scans one cell further than surfaceOver, so the cap of a four-deep column can still
        // melt; at most one ice block melts per tick.
        for (int i = 0; i <= DEPTH; i++) {
            BlockState s = level.getBlockState(at);
            if (s.is(Blocks.ICE) || s.is(Blocks.FROSTED_ICE)) {
                level.setBlockAndUpdate(at, Blocks.WATER.defaultBlockState());
                break;
            }
            // The scan stops at the first non-water, non-ice cell, so ice above a gap stays.
            if (!level.getFluidState(at).is(FluidTags.WATER)) {
                break;
            }
            at.move(0, 1, 0);
        }
        // Melts snow or ice in one random cell nearby.
        BlockPos target = pos.offset(
                random.nextInt(5) - 2, 1 + random.nextInt(5), random.nextInt(5) - 2);
        BlockState s = level.getBlockState(target);
        if (s.is(Blocks.SNOW) || s.is(Blocks.POWDER_SNOW)) {
            // Snow layers and powder snow vanish without drops or water; ice becomes water.
            level.removeBlock(target, false);
        } else if (s.is(Blocks.ICE) || s.is(Blocks.FROSTED_ICE)) {
            level.setBlockAndUpdate(target, Blocks.WATER.defaultBlockState());
        }
    }
}
