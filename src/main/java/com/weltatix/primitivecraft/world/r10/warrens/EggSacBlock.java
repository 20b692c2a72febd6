package com.weltatix.primitivecraft.world.r10.warrens;

import com.weltatix.primitivecraft.entity.wild.WolfSpiderling;
import com.weltatix.primitivecraft.registry.wild.WolfSpiderModule;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A wolf spider's egg sac, hung from the ceiling of a silk gallery. Breaking one lets the
 * spiderlings out (while the silk galleries are switched on); with no mother to go back to they
 * scatter and die off.
 */
public class EggSacBlock extends Block {

    public static final MapCodec<EggSacBlock> CODEC = simpleCodec(EggSacBlock::new);

    /** Fewest spiderlings in a sac; up to two more may hatch. */
    public static final int BROOD = 3;

    /** A round sac in the upper part of its block, hanging from the face above. */
    private static final VoxelShape SHAPE = Block.column(8.0, 6.0, 16.0);

    public EggSacBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends EggSacBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos above = pos.above();
        // It hangs only from a block whose downward face is sturdy; air or a partial face cannot
        // hold it.
        return level.getBlockState(above).isFaceSturdy(level, above, Direction.DOWN);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState,
                                     RandomSource random) {
        // Only the ceiling holds the sac, so only a change above can bring it down.
        return direction == Direction.UP && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    protected void spawnAfterBreak(BlockState state, ServerLevel level, BlockPos pos, ItemStack tool,
                                   boolean dropExperience) {
        // Normal break handling runs first, and the brood comes on top of it.
        super.spawnAfterBreak(state, level, pos, tool, dropExperience);
        // With the silk switch off, a broken sac hatches nothing.
        if (WarrensConfig.enabled(WarrensConfig.SILK)) hatch(level, pos);
    }

    /** Lets the brood out of a broken sac, dropping from where it hung. */
    private static void hatch(ServerLevel level, BlockPos pos) {
        RandomSource random = level.getRandom();
        // nextInt(3) adds 0 to 2, so three to five spiderlings come.
        int n = BROOD + random.nextInt(3);
        for (int i = 0; i < n; i++) {
            WolfSpiderling ling = WolfSpiderModule.SPIDERLING.get().create(level, EntitySpawnReason.TRIGGERED);
            // A null from create is skipped; the others still hatch.
            if (ling == null) continue;
            // Each spiderling gets its own slice of the circle, nudged by under one slice so the
            // order holds. With n = 4 and i = 1, a nudge of 0.3 gives 1.3 / 4 of a turn, about 117
            // degrees.
            float angle = (i + random.nextFloat() * 0.6f) / n * Mth.TWO_PI;
            ling.snapTo(pos.getX() + 0.5 + Mth.cos(angle) * 0.3, pos.getY() + 0.2,
                    pos.getZ() + 0.5 + Mth.sin(angle) * 0.3, angle * Mth.RAD_TO_DEG, 0f);
            // This is a horizontal push of 0.2 blocks a tick along the same angle, away from the
            // centre.
            ling.setDeltaMovement(Mth.cos(angle) * 0.2, 0.0, Mth.sin(angle) * 0.2);
            level.addFreshEntity(ling);
        }
        // There is one sound for the whole brood, played even when no spiderling was created.
        level.playSound(null, pos, SoundEvents.SILVERFISH_AMBIENT, SoundSource.HOSTILE, 0.8f, 1.6f);
    }
}
