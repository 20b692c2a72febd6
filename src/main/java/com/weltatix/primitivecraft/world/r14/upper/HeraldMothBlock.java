package com.weltatix.primitivecraft.world.r14.upper;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Pale cave moths covering ceiling and wall faces. A multiface block with purely visual
 * behaviour: the client spawns cave_moth particles, more of them when a player is near.
 */
public class HeraldMothBlock extends MultifaceBlock {
    public static final MapCodec<HeraldMothBlock> CODEC = simpleCodec(HeraldMothBlock::new);

    /** Radius within which a player startles the moths into flight. */
    public static final double STARTLE = 3.5;

    public HeraldMothBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends MultifaceBlock> codec() {
        return CODEC;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // A player nearby sometimes sets off two moths at once; otherwise a rare single one drifts off.
        Player near = level.getNearestPlayer(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, STARTLE, false);
        // With a player within STARTLE, each tick has a 1 in 3 chance of two moths. Otherwise the
        // chance is 1 in 14 of a single moth.
        int puffs = near != null ? (random.nextInt(3) == 0 ? 2 : 0) : (random.nextInt(14) == 0 ? 1 : 0);
        for (int i = 0; i < puffs; i++) {
            Direction face = Direction.getRandom(random);
            // Falls back to the underside without checking that the underside has moths, so a
            // wall-only colony can still release from below.
            if (!hasFace(state, face)) face = Direction.DOWN; // rolled an empty face → use the underside
            // Starts 0.4 out from the centre on the chosen face, with up to ±0.3 of jitter on each
            // axis.
            double x = pos.getX() + 0.5 + face.getStepX() * 0.4 + (random.nextDouble() - 0.5) * 0.6;
            double y = pos.getY() + 0.5 + face.getStepY() * 0.4 + (random.nextDouble() - 0.5) * 0.6;
            double z = pos.getZ() + 0.5 + face.getStepZ() * 0.4 + (random.nextDouble() - 0.5) * 0.6;
            // The velocity points back toward the block centre along the face normal, at 0.04 a
            // tick.
            level.addParticle((ParticleOptions) ModR14Upper.CAVE_MOTH.get(), x, y, z,
                    -face.getStepX() * 0.04, -face.getStepY() * 0.04, -face.getStepZ() * 0.04);
        }
    }
}
