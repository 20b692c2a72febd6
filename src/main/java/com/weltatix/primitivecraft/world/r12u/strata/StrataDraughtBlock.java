package com.weltatix.primitivecraft.world.r12u.strata;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A draught: air that moves. It is air in every way (no shape, no loot, replaced by anything
 * placed into it), but it marks the cells of a strata opening where air flows between the layers,
 * and now and then carries a mote of dust upward so the draught can be seen.
 */
public class StrataDraughtBlock extends AirBlock {

    /**
     * Codec for this subclass; codec() widens it to the AirBlock type the parent expects.
     */
    public static final MapCodec<StrataDraughtBlock> CODEC = simpleCodec(StrataDraughtBlock::new);

    /** One animate tick in this many shows a mote. */
    private static final int MOTE_CHANCE = 12;

    public StrataDraughtBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    @SuppressWarnings("unchecked")
    public MapCodec<AirBlock> codec() {
        // A cast straight from MapCodec<StrataDraughtBlock> to MapCodec<AirBlock> does not
        // compile, so it goes through MapCodec<?>. The codec still builds StrataDraughtBlock
        // instances, which is why the unchecked cast holds.
        return (MapCodec<AirBlock>) (MapCodec<?>) CODEC;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // With MOTE_CHANCE at 12, about one animate tick in twelve shows a mote. The mote starts
        // at a random point inside the cell and rises 0.04 to 0.07 per tick.
        if (random.nextInt(MOTE_CHANCE) != 0) return;
        // A mote drifting up through the cell, as dust does in a draught.
        level.addParticle(ParticleTypes.WHITE_ASH,
                pos.getX() + random.nextDouble(), pos.getY() + random.nextDouble(), pos.getZ() + random.nextDouble(),
                0.0, 0.04 + random.nextDouble() * 0.03, 0.0);
    }
}
