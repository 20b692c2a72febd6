// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A wither skeleton skull; the third one on a soul sand T summons the Wither. */
public class WitherSkullBlock extends SkullBlock {
    public WitherSkullBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** The placed skull may complete the T from either end or the middle of its top row. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        for (Direction side : new Direction[] {Direction.EAST, Direction.NORTH}) {
            for (int k = -1; k <= 1; k++) {
                checkSpawn(level, pos.relative(side, k));
            }
        }
    }

    /**
     * Looks for the T (one soul block, three across above it, three skulls on top) with the given
     * skull in the middle of the top row, along x or z; if found, clears it and summons the Wither.
     */
    public static void checkSpawn(Level level, BlockPos pos) {
        if (level.isClientSide() || level.getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL) return;
        for (Direction.Axis axis : new Direction.Axis[] {Direction.Axis.X, Direction.Axis.Z}) {
            Direction side = axis == Direction.Axis.X ? Direction.EAST : Direction.NORTH;
            // Unlike the game, the cells beside the bottom soul block need not be air.
            boolean ok = soul(level, pos.below(2));
            for (int k = -1; k <= 1 && ok; k++) {
                BlockPos top = pos.relative(side, k);
                // Only floor skulls count here; the game's pattern also accepts wall skulls.
                ok = level.getBlockState(top).is(Blocks.WITHER_SKELETON_SKULL) && soul(level, top.below());
            }
            if (!ok) continue;
            for (int k = -1; k <= 1; k++) {
                level.setBlock(pos.relative(side, k), Blocks.AIR.defaultBlockState(), 2);
                level.setBlock(pos.relative(side, k).below(), Blocks.AIR.defaultBlockState(), 2);
            }
            level.setBlock(pos.below(2), Blocks.AIR.defaultBlockState(), 2);
            WitherBoss wither = EntityType.WITHER.create(level, EntitySpawnReason.TRIGGERED);
            if (wither != null) {
                BlockPos base = pos.below(2);
                wither.snapTo(base.getX() + 0.5, base.getY() + 0.55, base.getZ() + 0.5, axis == Direction.Axis.X ? 0.0F : 90.0F, 0.0F);
                wither.makeInvulnerable();
                level.addFreshEntity(wither);
            }
            return;
        }
    }

    private static boolean soul(Level level, BlockPos pos) {
        return level.getBlockState(pos).is(Blocks.SOUL_SAND) || level.getBlockState(pos).is(Blocks.SOUL_SOIL);
    }
}
