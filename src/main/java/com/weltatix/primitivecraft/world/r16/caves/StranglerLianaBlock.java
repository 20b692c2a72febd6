package com.weltatix.primitivecraft.world.r16.caves;

import com.weltatix.primitivecraft.world.r10.hollows.HangingPlantBlock;
import com.weltatix.primitivecraft.world.r16.R16Config;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The strangler liana: a hanging vine of Layer 1 that grabs a player or enemy walking into it and
 * hauls it up ({@link LianaGrip}). Hitting the vine cuts at it and, with enough cuts, frees the
 * victim. The grab is switched by {@code R16Config} "stranglerLianas"; cutting always works.
 */
public class StranglerLianaBlock extends HangingPlantBlock {

    /**
     * Serialises the block with no fields of its own, so it decodes from Properties alone.
     */
    public static final MapCodec<StranglerLianaBlock> CODEC = simpleCodec(StranglerLianaBlock::new);

    public StranglerLianaBlock(BlockBehaviour.Properties properties) {
        // The liana adds no state; all behaviour comes from the parent and the overrides below.
        super(properties);
    }

    @Override
    protected MapCodec<? extends HangingPlantBlock> codec() {
        // Returns the liana's own codec so it serialises as a liana, not as a plain hanging plant.
        return CODEC;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier effects, boolean stillInBlock) {
        // Grabs happen on the server only; LianaGrip decides who can be taken.
        if (level instanceof ServerLevel server && entity instanceof LivingEntity living
                && R16Config.on(R16Config.LIANAS)) {
            // Called for each living entity inside the cell on every pass. Non-living entities,
            // client levels and a switched-off grab never get here.
            LianaGrip.tryGrab(server, pos, living);
        }
    }

    @Override
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
        // A hit on any cell of a vine that holds someone is a cut at it.
        if (level instanceof ServerLevel server) {
            // There is no config check here, so a victim can be cut free even when the grab is
            // switched off.
            LianaGrip.cutAt(server, pos, player);
        }
    }
}
