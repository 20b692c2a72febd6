package com.weltatix.primitivecraft.world.r10.warrens;

import com.weltatix.primitivecraft.world.r14.deep.R14DeepConfig;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;

/**
 * A hanging glowworm strand that chains down from the ceiling and casts its
 * own light. With {@code glowwormSnares} on it snares living things passing
 * through: small non-players are only slowed slightly, anything larger is
 * tangled and may snap the strand on the server.
 */
public class GlowwormStrandBlock extends HangingPropBlock {
    public static final MapCodec<GlowwormStrandBlock> CODEC = simpleCodec(GlowwormStrandBlock::new);
    public static final BooleanProperty TIP = BooleanProperty.create("tip");
    /**
     * Light level for the strand. The registration in ModR10Warrens passes the literal 2 to
     * lightLevel, not this constant.
     */
    public static final int LIGHT = 2;

    public GlowwormStrandBlock(BlockBehaviour.Properties p) {
        // A full-height column 12 wide. Passing true lets a strand hang from another strand as
        // well as from a sturdy ceiling.
        super(p, Block.column(12.0, 0.0, 16.0), true);
        // A strand placed alone has nothing of its kind below it, so it starts as the tip.
        registerDefaultState(defaultBlockState().setValue(TIP, true));
    }

    @Override
    public MapCodec<GlowwormStrandBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        super.createBlockStateDefinition(b);
        b.add(TIP);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier effects, boolean crawl) {
        if (!R14DeepConfig.on("glowwormSnares") || !(entity instanceof LivingEntity living)
                || living.isSpectator()) return;
        // Only non-players narrower than 0.6 count as small prey. A player is always tangled,
        // whatever its width.
        if (living.getBbWidth() < 0.6f && !(living instanceof Player)) {
            entity.makeStuckInBlock(state, new Vec3(0.05, 0.02, 0.05));   // small prey: a gentle draw
            return;
        }
        entity.makeStuckInBlock(state, new Vec3(0.7, 0.6, 0.7));          // a hanging tangle
        // Only the server breaks the block. Each call has a 1 in 12 chance, so a large entity
        // staying inside snaps the strand fairly soon.
        if (!level.isClientSide() && level.getRandom().nextInt(12) == 0) {
            level.destroyBlock(pos, false, entity);                       // thrash free — the strand snaps
        }
    }

    @Override
    protected BlockState shaped(BlockState state, LevelReader level, BlockPos pos) {
        // TIP is true whenever the block below is not this same block. Placement and every
        // neighbour update route through here, so the flag stays current.
        return state.setValue(TIP, !level.getBlockState(pos.below()).is(this));
    }
}
